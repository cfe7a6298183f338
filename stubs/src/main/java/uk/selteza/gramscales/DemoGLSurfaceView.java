// Stand-in for the game runner's drawing surface: the runner cannot be had here. A plain
// GLSurfaceView with no renderer.
package uk.selteza.gramscales;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class DemoGLSurfaceView extends GLSurfaceView {

    public DemoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
