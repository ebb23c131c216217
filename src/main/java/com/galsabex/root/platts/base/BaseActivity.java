package com.galsabex.root.platts.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Base of the widget configuration activities: switchFragment shows one fragment at a time.
 */
public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Throws if fragment is null. The transaction targets the R.id.content container, so the
     * layout of every subclass must contain that id.
     */
    public final void switchFragment(androidx.fragment.app.Fragment fragment) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "fragment");
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(transaction, "beginTransaction(...)");
        transaction.replace(com.galsabex.root.platts.R.id.content, fragment);
        transaction.commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The bundle is null on a fresh start.
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
