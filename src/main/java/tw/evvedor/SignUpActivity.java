/*
 * Shows the sign-up layout and, on each resume, reapplies the window UI options through
 * SystemUiOptionsEditor with the same arguments ReadMeActivity uses.
 */
package tw.evvedor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SignUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
    }

    @Override
    public void onResume() {

        super.onResume();
        SystemUiOptionsEditor.applyUiOptions(getWindow(), true, true, null);
    }
}
