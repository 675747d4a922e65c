/*
 * Implements KProperty on top of CallableReference. isConst and isLateinit are passed to the
 * reflected property, and text, equality and hashing are built from owner, name and signature.
 */
package unnamed;

import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KCallable;
import kotlin.reflect.KProperty;

public abstract class ReflectivePropertyReference extends CallableReference implements KProperty {
   public ReflectivePropertyReference() {
   }

   public ReflectivePropertyReference(Object receiver) {
      super(receiver);
   }

   public ReflectivePropertyReference(Object receiver, Class owner, String name, String signature, int flags) {
      // Only the lowest bit of flags reaches the superclass, as a boolean: flags 3 gives true and
      // flags 2 gives false.
      super(receiver, owner, name, signature, (flags & 1) == 1);
   }

   @Override
   public KProperty getReflected() {
      return (KProperty)super.getReflected();
   }

   @Override
   public boolean isConst() {
      return this.getReflected().isConst();
   }

   @Override
   public boolean isLateinit() {
      return this.getReflected().isLateinit();
   }

   @Override
   public String toString() {
      KCallable reflected = this.compute();
      // When compute() returns this object itself, a fixed text is built instead of delegating.
      return reflected != this?reflected.toString():"property " + this.getName() + " (Kotlin reflection is not available)";
   }

   @Override
   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(other instanceof ReflectivePropertyReference) {
         ReflectivePropertyReference that = (ReflectivePropertyReference)other;
         // Two references are equal only if owner, name, signature and bound receiver all match;
         // the receivers are compared null-safely.
         return !this.getOwner().equals(that.getOwner()) || !this.getName().equals(that.getName()) || !this.getSignature().equals(that.getSignature()) || !Intrinsics.areEqual(this.getBoundReceiver(), that.getBoundReceiver())?false:true;
      } else {
         return other instanceof KProperty?other.equals(this.compute()):false;
      }
   }

   @Override
   public int hashCode() {
      // The bound receiver is left out. This stays consistent with equals, because equal
      // references already share the three hashed fields.
      return (this.getOwner().hashCode() * 31 + this.getName().hashCode()) * 31 + this.getSignature().hashCode();
   }
}
