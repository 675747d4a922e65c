package unnamed;

/**
 * The device's answer to a networkConfig or systemReset request on port 6610: pairs before the
 * closing OK. An "error" pair carries the reason the device refused the request.
 */
public class NetworkConfigFeedback {
    public String errorMessage;

    /**
     * Returns false only for an empty name, which ends the reading of the reply.
     */
    public boolean parse(String name, String value) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        if (name.compareTo("error") == 0) {
            errorMessage = value;
        }
        return true;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
