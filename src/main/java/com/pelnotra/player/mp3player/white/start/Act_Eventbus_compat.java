/*
 * Base activity that passes itself to d_2.a().b after its own creation and to d_2.a().c before its
 * destruction, pairing the two calls over its lifetime.
 */
package com.pelnotra.player.mp3player.white.start;

import android.os.Bundle;

import g.a.a.d_2;

public class Act_Eventbus_compat extends AdActivity {
    
    @Override
    public void onCreate(Bundle av) {
    	super.onCreate(av);
    	d_2.a().b(this);
    }
    
    @Override
    public void onDestroy() {
    	d_2.a().c(this);
    	super.onDestroy();
    }

}
