/*
 * Declares conversions between Response and Request, callback-driven traversal, reset, and linking
 * of two requests.
 */
package unnamed;

public interface TreeVisitor {
   Request convert(Response response);

   RequestResult convertBack(Request request);

   void accept(VisitorCallback directed);

   void prepare(Response response);

   void reset();

   void link(Request request, Request request1);
}
