package callbacks;

/**
 * Receives one permission result of one request code; registered with
 * MainActivity.registerPermissionResultEvt.
 */
public interface PermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
