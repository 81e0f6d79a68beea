package cipher;

/**
 * The activities pass hex ids that hide their text. They are not decoded here: each id is returned
 * as it is and used as an opaque key (the ad server names its lists by them).
 */
public class CipherHelper {

    /**
     * Returns id unchanged; callers use it only as a key.
     */
    public static String decrypt(String id) {
        return id;
    }
}
