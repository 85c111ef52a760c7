package com.ms.engage.ui.story

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference

/**
 * Shows one reaction gif (the URL in the "GifObject" extra) full size and playing; opened from a
 * story comment's gif in ShareStoryAdapter.
 */
class GiphyReactionView : EngageBaseActivity() {

    lateinit var instance: WeakReference<GiphyReactionView>
    private lateinit var headerBar: MAToolBar

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.giphy_reaction_view)
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.headerBar))
        headerBar.setActivityName(getString(R.string.str_gif), instance.get(), true)
        val gifUrl = intent.getStringExtra("GifObject") ?: ""
        val gifImage = findViewById<SimpleDraweeView>(R.id.gifImage)
        gifImage.controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(ImageRequest.fromUri(gifUrl))
            .setOldController(gifImage.controller)
            .setAutoPlayAnimations(true)
            .build()
    }
}
