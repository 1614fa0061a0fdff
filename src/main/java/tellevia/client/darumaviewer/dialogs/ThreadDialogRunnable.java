/*
 * Task for ThreadDialog: run yields open's result; stop may be called more than once.
 */
package tellevia.client.darumaviewer.dialogs;

public interface ThreadDialogRunnable {
    int run();
    void stop();
}
