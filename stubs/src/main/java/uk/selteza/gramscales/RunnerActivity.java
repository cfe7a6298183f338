// Stand-in for the game runner's activity: the runner cannot be had here. It shows the runner's
// layout, publishes itself and a UI-thread Handler, and hands every activity result on to every
// extension object, as the runner does.
package uk.selteza.gramscales;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class RunnerActivity extends Activity {

    public static Activity CurrentActivity;
    public static Handler ViewHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new run loads its extensions afresh, after its activity.
        RunnerSocial.extensions.clear();
        CurrentActivity = this;
        ViewHandler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.main);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (RunnerSocial extension : RunnerSocial.extensions) {
            extension.onActivityResult(requestCode, resultCode, data);
        }
    }
}
