/*
 * Contract for work that can be stopped and asked whether it was.
 */
package task;

public interface Cancelable {

    void cancel();

    boolean isCancelled();
}
