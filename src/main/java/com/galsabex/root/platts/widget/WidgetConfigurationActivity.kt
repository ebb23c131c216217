/*
 * Sets up a base screen for widget configuration that follows authentication and shows the
 * matching content. It merges the auth state with a logged-out flag and turns the result into a
 * fragment swap or a call to onRetryClicked. onRetryClicked is empty here, so being authenticated
 * has no visible effect unless a subclass overrides it. While resumed, the activity registers
 * itself in ActivityHolder.
 */
package com.galsabex.root.platts.widget

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.preferences.ActivityHolder
import sync.AuthInteractor
import sync.AuthInteractor.AuthState
import app.ui.binding.FrameBinding
import com.galsabex.root.platts.base.BaseActivity
import com.galsabex.root.platts.widget.common.ui.LoginErrorFragment
import com.galsabex.root.platts.widget.common.ui.RetryErrorFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

abstract class WidgetConfigurationActivity : BaseActivity(), OnRetryClickedListener {

    private val authInteractor: AuthInteractor by inject()
    private val activityHolder: ActivityHolder by inject()
    private lateinit var binding: FrameBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FrameBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The collector lives in lifecycleScope, so it is cancelled when the activity is
        // destroyed. It runs on Main because the branches below replace fragments.
        lifecycleScope.launch(Dispatchers.Main) {
            // combine emits only after both flows have emitted once, and then again each time
            // either one changes.
            combine(
                    authInteractor.state, authInteractor.loggedOutFlow()
                    ) { s, loggedOut ->
                // An authenticated state while logged out is treated as missing authentication
                when {
                    loggedOut && s == AuthState.AUTHENTICATED -> AuthState.NO_AUTH
                    else -> s
                }
            }.collect { s ->
                when (s) {
                    AuthState.NO_AUTH -> {
                        val fragment = LoginErrorFragment()
                        switchFragment(fragment)
                    }
                    AuthState.ERROR -> {
                        // The fragment gets this activity as its OnRetryClickedListener, so a
                        // retry tap reaches onRetryClicked.
                        val fragment = RetryErrorFragment(this@WidgetConfigurationActivity)
                        switchFragment(fragment)
                    }
                    // Any other state leaves the current fragment in place.
                    AuthState.AUTHENTICATED -> onRetryClicked()
                    else -> {
                    }
                }
            }
        }
    }

    override fun onRetryClicked() {
    }

    override fun onPause() {
        // Clearing the holder here, and setting it in onResume, means it refers to this activity
        // only between onResume and onPause.
        activityHolder.activity = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        activityHolder.activity = this
    }
}
