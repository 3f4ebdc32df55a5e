package com.google.android.libraries.cast.companionlibrary.widgets;

/**
 * Applies a maximum and a progress value to the controller's progress bar.
 */
class b_2 implements Runnable {
    final MiniController c;
    final int a;
    final int b;

    b_2(MiniController controller, int max, int progress) {
        c = controller;
        a = max;
        b = progress;
    }

    @Override
    public void run() {
        // The maximum is set before the progress so that the progress is not clamped to the old
        // maximum.
        c.m.setMax(a);
        c.m.setProgress(b);
    }
}
