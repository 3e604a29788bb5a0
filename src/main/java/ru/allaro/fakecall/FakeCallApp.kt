package ru.allaro.fakecall

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.raizlabs.android.dbflow.config.FlowManager
import org.jetbrains.anko.AnkoLogger

class FakeCallApp : Application(), AnkoLogger{
    override fun onCreate() {
        super.onCreate()
        // DBFlow must be initialised before any database access.
        FlowManager.init(this)

    }

    /**
     * MultiDex.install runs here because classes in secondary dex files cannot load until it has
     * run.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
