/*
 * Hosts a multi-touch screen: a touch view reports pointer events through a data callback, and the
 * activity turns them into label visibility, a two-second progress countdown and, once a result
 * arrives, a possible interstitial ad. Three dropdowns set type, select and team, which the
 * activity keeps and pushes into shootingPointerView, and they decide how many touches are needed
 * before the countdown starts. onResume registers the local notification receiver, clears tray
 * notifications, hides the ad views when remove_ads is set and rebuilds the dropdowns. onPause
 * unregisters the receiver, so broadcasts arrive only while the screen is resumed. The settings
 * and remove-ads screens open through result launchers.
 */
package com.meldatro.apps.fingerpicker.ui.main

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import animation.ProgressBarAnimation
import base.BaseActivity
import callback.DataCallbackEvent
import com.meldatro.apps.fingerpicker.R
import com.meldatro.apps.fingerpicker.manager.BillingManager
import com.meldatro.apps.fingerpicker.ui.purchase.RemoveAdsActivity
import com.meldatro.apps.fingerpicker.ui.setting.SettingActivity
import com.meldatro.apps.fingerpicker.ui.splash.SplashActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import common.utils.CommonUtils
import config.AdConfig
import databinding.ActivityMainBinding
import handler.BackPressHandler
import helper.NotificationUtils
import logging.Logger
import receiver.NotificationReceiver
import startup.AppInitializer
import viewmodel.MainViewModel

class MainActivity :
    BaseActivity<MainViewModel, ActivityMainBinding>(R.layout.activity_main, MainViewModel::class),
    BaseActivity.Listener {

    /**
     * Set in onResume and cleared by a successful unregister in onPause, so it is non-null only
     * while a receiver is registered.
     */
    private var notificationReceiver: NotificationReceiver? = null
    /**
     * Holds the last interstitial that loaded successfully; each successful load replaces it, and
     * it stays null until the first one succeeds.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Index picked in the type dropdown: 0 compares touches with select, 1 with team, and 2 only
     * needs more than one touch. It indexes menu_type directly, so that array's order must match
     * these values.
     */
    var type: Int = 0
        private set

    /**
     * With type 0 the countdown starts once the touch count exceeds this value; for example,
     * select 1 needs 2 fingers.
     */
    var select: Int = 1
        private set

    /**
     * With type 1 the countdown starts once the touch count exceeds this value, so the default 2
     * needs 3 fingers.
     */
    var team: Int = 2
        private set

    /**
     * Both launchers are created as field initializers because registerForActivityResult must be
     * called before the activity reaches the started state.
     */
    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onSettingResult(it)
        }
    private val removeAdsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onRemoveAdsResult(it)
        }

    override fun onPreCreate(savedInstanceState: Bundle?) {}

    private fun initDefaults() = Unit


    private fun initAppData() {
        AppInitializer.initialize(this)
    }

    private fun initNavigation() {
        setListener(this)
    }

    override fun onEvent() = Unit

    override fun onSetupActivity(savedInstanceState: Bundle?) {
        initAppData()

        initNavigation()

        initDefaults()

        setupViews()
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so no receiver stays registered while the
        // screen is paused.
        unregisterNotificationReceiver()
    }


    override fun onResume() {
        super.onResume()

        registerNotificationReceiver()

        // Returning to this screen dismisses any notifications already in the tray.
        NotificationUtils.clearNotifications(applicationContext)

        val removeAds = CommonUtils.getBoolean(this, "remove_ads", false)
        Logger.debug("removeAds : $removeAds")

        // This only hides the views; when the flag is false nothing is made visible here, so the
        // layout's own visibility applies.
        if (removeAds) {
            binding.removeAdsBtn.visibility = View.GONE
            binding.adViewContainer.visibility = View.GONE
        }

        // The dropdowns are rebuilt on every resume from the current type, select and team fields,
        // so a choice made before leaving the screen is shown again.
        initSpinners()
    }

    private fun registerNotificationReceiver() {
        val intentFilter = IntentFilter("com.meldatro.apps.fingerpicker.NOTIFICATION_RECEIVER")
        // A new receiver is created on each resume; the previous one was already released in
        // onPause.
        notificationReceiver = NotificationReceiver().apply {
            LocalBroadcastManager.getInstance(this@MainActivity).registerReceiver(this, intentFilter)
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onBackPressed() {
        // BackPressHandler gets the press first; when it returns true, the default back handling
        // is skipped.
        if (BackPressHandler.handleBackPressed()) {
            return
        }

        super.onBackPressed()
    }

    fun onClickSetting(view: View) {
        val intent = Intent(this, SettingActivity::class.java)
        settingsLauncher.launch(intent)
    }

    fun onClickRemoveAds(view: View) {
        val intent = Intent(this, RemoveAdsActivity::class.java)
        removeAdsLauncher.launch(intent)
    }

    // RESULT_CODE_CHANGED restarts the app from the splash screen
    private fun onSettingResult(result: ActivityResult) {
        // Any other result code, including a cancelled settings screen, leaves this activity as it
        // is.
        if (result.resultCode != SettingActivity.RESULT_CODE_CHANGED) return
        startActivity(Intent(this, SplashActivity::class.java))
        // Passing 0, 0 on both the start and the finish suppresses the transition animations, so
        // the restart looks instant.
        overridePendingTransition(0, 0)
        finish()
        overridePendingTransition(0, 0)
    }

    private fun onRemoveAdsResult(result: ActivityResult) {
        result.resultCode
    }

    private fun setupViews() {
        // The system insets become margins of mainLayout through applyInsetMargins.
        ViewCompat.setOnApplyWindowInsetsListener(binding.mainLayout, ::applyInsetMargins)

        setupToolbar()

        CommonUtils.getBoolean(this, "remove_ads", false)

        BillingManager.initialize(this)

        // The view reports a map: pointerCount and actionMasked for touch changes, or a result key
        // once a selection is finished.
        binding.shootingPointerView.dataCallbackEvent = object : DataCallbackEvent() {
            override fun onDataCallback(map: HashMap<*, *>?) {
                // A map without pointerCount counts as 0 touches; the value is parsed through
                // toString, so an Integer 3 becomes "3" and then 3.
                val pointerCount = if (map?.containsKey("pointerCount")!!) {
                    map?.get("pointerCount").toString().toInt()
                } else {
                    0
                }

                if (map?.containsKey("actionMasked")!!) {
                    val actionMasked = map?.get("actionMasked").toString().toInt()

                    // ACTION_DOWN (first finger) hides the previous count, and ACTION_UP (last
                    // finger lifted) shows it again.
                    when (actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            binding.pointerCountResult.visibility = View.GONE
                            binding.pointerCountLabel.visibility = View.GONE
                        }

                        MotionEvent.ACTION_UP -> {
                            binding.pointerCountResult.visibility = View.VISIBLE
                            binding.pointerCountLabel.visibility = View.VISIBLE
                        }

                        // An added finger starts the countdown only if the touch count exceeds
                        // what the mode needs; for example, with type 1 and team 2, three touches
                        // start the 2000 ms bar from 0 to 100, while two touches only hide the
                        // count labels.
                        MotionEvent.ACTION_POINTER_DOWN -> {
                            // More touches than needed: start the selection countdown
                            if (type == 0 && pointerCount > select
                                || type == 1 && pointerCount > team
                                || type == 2 && pointerCount > 1
                            ) {
                                binding.touchResultStartBlank.visibility = View.GONE
                                binding.timeProgress.visibility = View.VISIBLE

                                val animation = ProgressBarAnimation(
                                    binding.timeProgress,
                                    0f,
                                    100f
                                )
                                animation.duration = 2000 // animation duration
                                binding.timeProgress.startAnimation(animation)
                            } else {
                                binding.pointerCountResult.visibility = View.GONE
                                binding.pointerCountLabel.visibility = View.GONE
                            }
                        }

                        MotionEvent.ACTION_POINTER_UP -> {
                            // Lifting a finger always cancels the running countdown first; if the
                            // reported count still exceeds what the mode needs, the bar starts
                            // again from 0 with a full 2000 ms.
                            binding.touchResultStartBlank.visibility = View.VISIBLE
                            binding.timeProgress.visibility = View.GONE
                            binding.timeProgress.clearAnimation()

                            // More touches than needed: restart the selection countdown
                            if (type == 0 && pointerCount > select
                                || type == 1 && pointerCount > team
                                || type == 2 && pointerCount > 1
                            ) {
                                binding.touchResultStartBlank.visibility = View.GONE
                                binding.timeProgress.visibility = View.VISIBLE

                                val animation = ProgressBarAnimation(
                                    binding.timeProgress,
                                    0f,
                                    100f
                                )
                                animation.duration = 2000 // animation duration
                                binding.timeProgress.startAnimation(animation)
                            }
                        }
                    }
                } else if (map?.containsKey("result")!!) {
                    // Selection finished
                    binding.pointerCountResult.visibility = View.VISIBLE
                    binding.pointerCountLabel.visibility = View.VISIBLE
                    binding.touchResultStartBlank.visibility = View.VISIBLE
                    binding.timeProgress.visibility = View.GONE
                    binding.timeProgress.clearAnimation()

                    // The remove_ads flag is read again here, so a purchase made during the
                    // session stops ads from the next result on.
                    if (!CommonUtils.getBoolean(this@MainActivity, "remove_ads", false)) {
                        loadAndShowInterstitial()
                    }
                }
            }
        }
    }

    /**
     * Builds each dropdown from a string array, shows the current value with filtering off
     * (setText with false) and wires the selection handlers. The type text is looked up by index,
     * while select and team show the number itself.
     */
    private fun initSpinners() {
        //--------------------------------------------------------------------------

        Logger.debug("initSpinner type : $type")

        val typeDatas = resources.getStringArray(R.array.menu_type)
        var adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, typeDatas)
        // If the field's editText is not an AutoCompleteTextView, the safe cast gives null and
        // that dropdown is left unset.
        val typeDropdown = binding.menuType.editText as? AutoCompleteTextView
        typeDropdown?.let {
            it.setAdapter(adapter)
            it.setText(typeDatas[type], false)
            it.setOnDismissListener { clearTypeFocus(it) }
            it.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    onTypeSelected(
                        parent,
                        view,
                        position,
                        id
                    )
                }
        }

        // --------------------------------------------------------------------------

        val selectDatas = resources.getStringArray(R.array.select_type)
        adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, selectDatas)
        val selectDropdown = binding.selectType.editText as? AutoCompleteTextView
        selectDropdown?.let {
            it.setAdapter(adapter)
            it.setText(select.toString(), false)
            it.setOnDismissListener { clearSelectFocus(it) }
            it.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    onSelectSelected(
                        parent,
                        selectDatas,
                        view,
                        position,
                        id
                    )
                }
        }

        // --------------------------------------------------------------------------

        val teamDatas = resources.getStringArray(R.array.team_count)
        adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, teamDatas)
        val teamDropdown = binding.teamCount.editText as? AutoCompleteTextView
        teamDropdown?.let {
            it.setAdapter(adapter)
            it.setText(team.toString(), false)
            it.setOnDismissListener { clearTeamFocus(it) }
            it.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    onTeamSelected(
                        parent,
                        teamDatas,
                        view,
                        position,
                        id
                    )
                }
        }

        // --------------------------------------------------------------------------

        binding.teamCount.visibility = View.GONE
        // Uses the same visibility table as onTypeSelected: the select field for 0, the team field
        // for 1, and neither for 2. Any other type leaves select unchanged and team hidden by the
        // line above.
        when (type) {
            0 -> {
                binding.selectType.visibility = View.VISIBLE
                binding.teamCount.visibility = View.GONE
            }

            1 -> {
                binding.selectType.visibility = View.GONE
                binding.teamCount.visibility = View.VISIBLE
            }

            2 -> {
                binding.selectType.visibility = View.GONE
                binding.teamCount.visibility = View.GONE
            }
        }
    }

    private fun clearTypeFocus(v: View?) = (v as? AutoCompleteTextView)?.clearFocus()

    private fun onTypeSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {
        // The list position is stored as the type, so menu_type entries must be ordered to match
        // 0, 1 and 2 as the touch checks expect; the view receives the same value.
        type = position
        Logger.debug("type : $position")
        binding.shootingPointerView.type = type
        when (type) {
            0 -> {
                binding.selectType.visibility = View.VISIBLE
                binding.teamCount.visibility = View.GONE
            }

            1 -> {
                binding.selectType.visibility = View.GONE
                binding.teamCount.visibility = View.VISIBLE
            }

            2 -> {
                binding.selectType.visibility = View.GONE
                binding.teamCount.visibility = View.GONE
            }
        }
    }

    private fun clearSelectFocus(v: View?) = (v as? AutoCompleteTextView)?.clearFocus()

    private fun onSelectSelected(
        parent: AdapterView<*>?,
        datas: Array<String>,
        view: View?,
        position: Int,
        id: Long,
    ) {
        // The entry text itself is parsed, so each select_type entry must be a plain integer, or
        // parseInt throws NumberFormatException.
        val select: String = datas[position]
        this.select = Integer.parseInt(select)
        Logger.debug("select : " + this.select)
        binding.shootingPointerView.select = this.select
    }

    private fun clearTeamFocus(v: View?) = (v as? AutoCompleteTextView)?.clearFocus()

    private fun onTeamSelected(
        parent: AdapterView<*>?,
        datas: Array<String>,
        view: View?,
        position: Int,
        id: Long,
    ) {
        // As with select, the team_count entry text is parsed to an Int and also set on the view.
        val team: String = datas[position]
        this.team = Integer.parseInt(team)
        Logger.debug("team : " + this.team)
        binding.shootingPointerView.team = this.team
    }

    // -----------------------------------------------------------------------------

    private fun setupToolbar() {
        // The default title is turned off before initToolbar runs on the same toolbar.
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        initToolbar(binding.toolbar)
    }

    // Applies the window insets as margins of the view
    private fun applyInsetMargins(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Combines status and navigation bars, display cutout and keyboard into one Insets object,
        // taking the largest value per side; for example, a 24 px status bar and a 48 px nav bar
        // give a top margin of 24 and a bottom margin of 48, and the bottom grows to the keyboard
        // height while it is shown.
        val safeInsets =
            insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.ime())

        val marginParams = v.layoutParams as ViewGroup.MarginLayoutParams
        marginParams.leftMargin = safeInsets.left
        marginParams.topMargin = safeInsets.top
        marginParams.bottomMargin = safeInsets.bottom
        marginParams.rightMargin = safeInsets.right

        v.layoutParams = marginParams

        // Returning CONSUMED stops the insets from reaching child views, so only mainLayout is
        // offset.
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * The stored counter starts at 1 and grows on every call, whether or not an ad shows. If
     * interstitialInterval() returns 3, ads appear on the calls where the count is 3, 6, 9 and so
     * on.
     */
    private fun showRandomInterstitial(activity: Activity) {
        var randomInterstitialCount = CommonUtils.getInt(activity, "RANDOM_INTERSTITIAL_AD_COUNT", 1)

        Logger.debug(
            "randomInterstitialCount : $randomInterstitialCount, randomInterstitialCount % 3 : ${randomInterstitialCount % 3}"
        )

        if (randomInterstitialCount % AdConfig.interstitialInterval() == 0) {
            // When no ad has loaded yet, the safe call shows nothing, but the counter below still
            // advances.
            interstitialAd?.show(activity)
            activity.overridePendingTransition(0, 0)
        }
        randomInterstitialCount++
        CommonUtils.putInt(activity, "RANDOM_INTERSTITIAL_AD_COUNT", randomInterstitialCount)
    }

    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        // The ad unit id is read from CommonUtils storage under this key.
        val adUnitId = CommonUtils.getString(this, "admob_interstitial_ad_unitId")

        // Loading is asynchronous, and the callback replaces the field only on success, so a
        // failed load leaves the earlier ad in place.
        InterstitialAd.load(this, adUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Logger.debug("initAdMobInterstitialAd onAdLoaded")
                this@MainActivity.interstitialAd = interstitialAd
                interstitialAd.fullScreenContentCallback = InterstitialAdCallback()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Logger.debug("initAdMobInterstitialAd onAdFailedToLoad : ${loadAdError.message}")
            }
        })
    }

    private fun loadAndShowInterstitial() {
        // A new load is requested on every finished selection, even when the counter will not
        // allow an ad to show this time.
        loadInterstitialAd()

        // Show the interstitial after a short delay
        // If the new load has not completed within 300 ms, the previously loaded ad is used, or
        // none if there is none.
        Handler(Looper.getMainLooper()).postDelayed({
            showRandomInterstitial(this)
        }, 300L)
    }

    /**
     * Unregisters the notification broadcast receiver
     */
    private fun unregisterNotificationReceiver() {
        // After a successful unregister the field is null, so repeated calls do nothing. If
        // LocalBroadcastManager throws IllegalArgumentException, it is logged and the field is
        // kept.
        notificationReceiver?.let {
            try {
                val broadcastManager = LocalBroadcastManager.getInstance(this)
                broadcastManager.unregisterReceiver(it)
                notificationReceiver = null
            } catch (e: IllegalArgumentException) {
                Logger.error(e, "unRegisterNotificationBroadCastReceiver IllegalArgumentException")
            }
        }
    }
}
