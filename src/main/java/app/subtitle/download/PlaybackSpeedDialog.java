/*
 * Dialog that changes the playback speed of the hosting VideoActivity through a seek bar, plus and
 * minus buttons that repeat while held, and a reset tap on the icon or on the value text. The seek
 * bar uses a base-4 logarithmic scale, so progress 100 means 1.0x. The buttons step the speed
 * along a 0.05 grid kept within 0.25–4.0. Every control writes the speed into the activity, then
 * refreshes the seek bar and the label from getPlaybackSpeed, so the activity is the one place the
 * value is held.
 */
package app.subtitle.download;

import app.mediautil.MusicUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import app.albums.ui.BaseDialogFragment2;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.extras.RepeatingImageButton;
import com.pelnotra.player.mp3player.white.extras.RepeatingImageButton.RepeatListener;
import com.pelnotra.player.mp3player.white.vidplyr.VideoActivity;

public class PlaybackSpeedDialog extends BaseDialogFragment2{
    public VideoActivity videoActivity;
    public SeekBar seekBar;
    public TextView valueText;
    public int defaultTextColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host is cast to VideoActivity, and every listener below returns early while this
        // field is null.
        videoActivity = (VideoActivity)getLifecycleActivity();

        View v = inflater.inflate(R.layout.dia_playback_speed, container);

        valueText = v.findViewById(R.id.playback_speed_value);

        seekBar = v.findViewById(R.id.playback_speed_seek);
        TextView icon = v.findViewById(R.id.playback_speed_icon);
        RepeatingImageButton plusButton = v.findViewById(R.id.playback_speed_plus);
        RepeatingImageButton minusButton = v.findViewById(R.id.playback_speed_minus);

        // Sets the seek bar and label from the current speed before the change listener is
        // attached.
        updateSeekBar();

        seekBar.setOnSeekBarChangeListener(this.seekListener);

        icon.setOnClickListener(resetClickListener);
        plusButton.setOnClickListener(plusClickListener);
        minusButton.setOnClickListener(minusClickListener);
        valueText.setOnClickListener(resetClickListener);

        // On each repeat the listeners call performClick on the held button, so a long press runs
        // the same click listener again once per repeatInterval.
        minusButton.repeatListener = minusRepeatListener;
        minusButton.repeatInterval = 260;
            plusButton.repeatListener = plusRepeatListener;
        plusButton.repeatInterval = 260;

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
     * Steps the speed by amount after snapping it onto the 0.05 grid in the direction of travel.
     * For example, 1.13 going up gives (1.13 + 0.005) / 0.05 = 22.7, which floors to 22, so 1.10,
     * then +0.05 = 1.15. Going down it gives ceil(22.5) = 23, so 1.15, then 1.10. The 0.005 nudge
     * keeps an on-grid value such as 1.10, whose quotient can come out as 21.999..., from losing a
     * step. A result outside 0.25–4.0 is discarded and the speed stays as it was.
     */
    public static void adjustSpeed(PlaybackSpeedDialog dia, float amount){
        double speed = dia.videoActivity.getPlaybackSpeed();

        speed = (Math.round(speed * 100.0)/100.0);

        if(amount > 0){
            speed = (Math.floor((speed + 0.005)/0.05) * 0.05);
        }else {
            speed = (Math.ceil((speed - 0.005)/0.05) * 0.05);
        }

        speed = (speed + amount);
        // Rounds to two decimals again to remove floating error left by the grid multiplication.
        speed = ((float)Math.round(speed * 100.0))/100f;

        if((speed < 0.25f)||(speed > 4f)){
            return;
        }
        dia.videoActivity.setPlaybackSpeed((float)speed);
    }

    public final void updateSeekBar(){
        double speed = videoActivity.getPlaybackSpeed();

        // Maps speed to progress as 100 × (1 + log4 speed), so 0.25 gives 0, 1.0 gives 100 and 4.0
        // gives 200. The int cast truncates, so 1.5 (about 129.2) becomes 129.
        double pos = 100.0 * (1.0 + (Math.log(speed) / Math.log(4.0)));
        seekBar.setProgress((int) pos);
        updateSpeedText();
    }
    public final void updateSpeedText(){
        float speed = videoActivity.getPlaybackSpeed();
        valueText.setText(MusicUtils.formatSpeed(speed));
        if(speed != 1.0f){
            valueText.setTextColor(MusicUtils.getColor(getContext(), android.R.color.holo_orange_light));
        }else{
            valueText.setTextColor(defaultTextColor);
        }
    }

    public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
            if(videoActivity == null) return;
            // Only user drags are applied. The setProgress calls from updateSeekBar arrive with
            // fromuser false, so they do not write the speed back. This is the inverse of the
            // updateSeekBar mapping: progress 150 gives 4^0.5 = 2.0.
            if (fromuser) {
                double speed = Math.pow(4.0, (((double)progress / 100.0) - 1.0));
                videoActivity.setPlaybackSpeed((float)speed);
                updateSpeedText();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public final View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(videoActivity == null) return;
            // Resets to 1.0 only when the speed differs, then moves the seek bar back to progress
            // 100.
            if(videoActivity.getPlaybackSpeed() != 1.0f){
                videoActivity.setPlaybackSpeed(1f);
                updateSeekBar();
            }
        }
    };

    public final View.OnClickListener plusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(videoActivity == null) return;
            adjustSpeed(PlaybackSpeedDialog.this, 0.05f);
            updateSeekBar();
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
            adjustSpeed(PlaybackSpeedDialog.this, -0.05f);
            updateSeekBar();
        }
    };
    public final RepeatListener minusRepeatListener = new RepeatListener() {
        @Override
        public void onRepeat(View view, long duration, int repeatCount) {
            view.performClick();
        }
    };
}
