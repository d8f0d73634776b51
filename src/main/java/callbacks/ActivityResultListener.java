package callbacks;

import android.content.Intent;

/**
 * Receives the activity results of one request code; registered with
 * MainActivity.registerActivityResultEvt.
 */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
