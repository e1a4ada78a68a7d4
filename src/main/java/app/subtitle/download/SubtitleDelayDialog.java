/*
 * Dialog that shifts subtitle timing for the hosting VideoActivity in 500 ms steps, using plus and
 * minus buttons that repeat while held; tapping the value resets it to zero. Each change is
 * written to the activity's subtitleController.delayMs. The label is then rebuilt from
 * getSubtitleDelay and shown in orange whenever the delay is non-zero. When there is no subtitle
 * controller, the buttons change nothing.
 */
package app.subtitle.download;

import app.mediautil.MusicUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.albums.ui.BaseDialogFragment2;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.extras.RepeatingImageButton;
import com.pelnotra.player.mp3player.white.extras.RepeatingImageButton.RepeatListener;
import com.pelnotra.player.mp3player.white.vidplyr.VideoActivity;

public class SubtitleDelayDialog extends BaseDialogFragment2{
    public VideoActivity videoActivity;
    public TextView valueText;
    public int defaultTextColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host is cast to VideoActivity; the click listeners return early while this field is
        // null.
        videoActivity = (VideoActivity)getLifecycleActivity();

        View v = inflater.inflate(R.layout.dia_sub_del, container);

        valueText = v.findViewById(R.id.playback_speed_value);

        RepeatingImageButton plusButton = v.findViewById(R.id.playback_speed_plus);
        RepeatingImageButton minusButton = v.findViewById(R.id.playback_speed_minus);

        updateDelayText();

        plusButton.setOnClickListener(plusClickListener);
        minusButton.setOnClickListener(minusClickListener);
        valueText.setOnClickListener(delayClickListener);

        // Repeats re-run the click listeners through performClick, at a shorter repeatInterval
        // than the speed dialog's 260.
        minusButton.repeatListener = minusRepeatListener;
        minusButton.repeatInterval = 150;
        plusButton.repeatListener = plusRepeatListener;
        plusButton.repeatInterval = 150;

        defaultTextColor = valueText.getCurrentTextColor();

        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_round_black);
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only the sign of amount matters; each step is 500 ms. A step that would leave the range
     * −30000 to 30000 is dropped whole, so at 29800 the plus button does nothing instead of
     * stopping at 30000. Without a subtitleController the new value is discarded.
     */
    public static void adjustDelay(SubtitleDelayDialog dia, float amount){
        int delay = dia.videoActivity.getSubtitleDelay();

        if(amount > 0){
            delay += 500;
        }else {
            delay -= 500;
        }

        if((delay < -30000)||(delay > 30000)){
            return;
        }

        if(dia.videoActivity.subtitleController != null){
            dia.videoActivity.subtitleController.delayMs = (delay);
        }
    }

    public final void updateDelayText(){
        Math.log(videoActivity.getSubtitleDelay());
        Math.log(4.0);
        // The label shows the raw integer with a unit, for example "-1500 ms".
        int delay = videoActivity.getSubtitleDelay();
        valueText.setText(delay + " ms");

        // highlight any delay other than the default of zero
        if(delay != 0){
            valueText.setTextColor(MusicUtils.getColor(getContext(), android.R.color.holo_orange_light));
        }else{
            valueText.setTextColor(defaultTextColor);
        }
    }

    public final View.OnClickListener delayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(videoActivity == null) return;
            // Acts only when a delay is set. If there is no controller, the text is refreshed but
            // the delay stays unchanged.
            if(videoActivity.getSubtitleDelay() != 0){
                if(videoActivity.subtitleController != null){
                    videoActivity.subtitleController.delayMs = (0);
                }
                updateDelayText();
            }
        }
    };
    public final View.OnClickListener plusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(videoActivity == null) return;
            // The 0.05 is passed only for its sign, since adjustDelay ignores the magnitude.
            adjustDelay(SubtitleDelayDialog.this, 0.05f);

            updateDelayText();
        }
    };
    public final RepeatListener plusRepeatListener = new RepeatListener() {
        @Override
        public void onRepeat(View view, long duration, int repeatCount) {
            view.performClick();
        }
    };
    public final View.OnClickListener minusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(videoActivity == null) return;
            adjustDelay(SubtitleDelayDialog.this, -0.05f);

            updateDelayText();
        }
    };
    public final RepeatListener minusRepeatListener = new RepeatListener() {
        @Override
        public void onRepeat(View view, long duration, int repeatCount) {
            view.performClick();
        }
    };
}
