// Stand-in for the game runner's extension base class: the runner cannot be had here. Each object
// registers itself so that RunnerActivity can hand activity results on to it.
package uk.selteza.gramscales;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RunnerSocial {

    static final List<RunnerSocial> extensions = new CopyOnWriteArrayList<>();

    public RunnerSocial() {
        extensions.add(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
