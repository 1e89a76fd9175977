/*
 * Declares one no-argument, no-result method, finish, for implementers.
 */
package unnamed;

public interface Finishable {

    void finish();
}
