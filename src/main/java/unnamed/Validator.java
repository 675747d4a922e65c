/*
 * Decides whether a model of type R can be handled with an Adapter.
 */
package unnamed;

public interface Validator<R> {


   interface Adapter {
   }

  boolean canHandle(R model, Adapter adapter);
}
