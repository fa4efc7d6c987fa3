package unnamed;

/**
 * Told when a full-screen ad closes.
 */
public interface AdSkipListener {

    void adClosed(int result);
}
