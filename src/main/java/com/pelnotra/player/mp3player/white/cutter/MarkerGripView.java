/*
 * Lets the user move one of an audio editor's two selection markers, start or end, by dragging or
 * with D-pad keys. The listener is cast to AudioEditor, and the grip writes the editor's startPos
 * and endPos fields directly, then calls the editor's marker-moved callbacks and updateDisplay.
 * Which marker a grip is comes only from comparing itself with the editor's startMarker and
 * endMarker references. Touch drags are measured from positions captured on ACTION_DOWN, while key
 * presses move by a step that grows with repeatCount until onKeyUp resets it.
 */
package com.pelnotra.player.mp3player.white.cutter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Objects;

public class MarkerGripView extends ImageView {
    /**
     * Must hold an AudioEditor, because every handler casts it; any other EditorListener causes a
     * ClassCastException on the first event. Key and focus handlers accept null, but touch events
     * need it to be set.
     */
    public EditorListener listener;
    /**
     * Counts onKeyDown calls since the last onKeyUp; auto-repeat of a held key raises it, and that
     * enlarges the step.
     */
    public int repeatCount;

    public MarkerGripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so the grip can take focus and receive D-pad key events.
        setFocusable(true);
        repeatCount = 0;
        listener = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            Objects.requireNonNull((AudioEditor) listener);
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Tells the editor which grip now has focus before the base class handles the change.
        if (gainFocus && listener != null) {
            ((AudioEditor) listener).onMarkerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int n;
        repeatCount++;

        // the step grows the longer the key is held down
        n = (int) Math.sqrt(repeatCount / 2 + 1);

        if (listener == null) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            AudioEditor audioEditor = (AudioEditor) listener;
            Objects.requireNonNull(audioEditor);
            try {
                // keyDown stays true until onKeyUp clears it.
                audioEditor.keyDown = true;
                if (this == audioEditor.startMarker) {
                    // Moves start left by n, then moves end by the distance start actually moved,
                    // which keeps the selection length: start 10, end 30 and n 2 give start 8, end
                    // 28. If clamping stops start, the shift is zero and end stays put.
                    int oldStart = audioEditor.startPos;
                    audioEditor.startPos = audioEditor.clampPosition(oldStart - n);
                    audioEditor.endPos = audioEditor.clampPosition(audioEditor.endPos - (oldStart - audioEditor.startPos));
                    audioEditor.onStartMarkerMoved();
                }
                if (this == audioEditor.endMarker) {
                    // When the markers coincide, the end grip pulls start left with it, so a
                    // zero-length selection moves instead of being blocked by start.
                    if (audioEditor.endPos == audioEditor.startPos) {
                        audioEditor.startPos = audioEditor.clampPosition(audioEditor.startPos - n);
                        audioEditor.endPos = audioEditor.startPos;
                    } else {
                        // Otherwise end moves left but never passes start: start 20, end 21 and n
                        // 3 give 18, which is raised back to 20.
                        audioEditor.endPos = audioEditor.clampPosition(audioEditor.endPos - n);
                        if (audioEditor.endPos < audioEditor.startPos) {
                            audioEditor.endPos = audioEditor.startPos;
                        }
                    }
                    audioEditor.onEndMarkerMoved();
                }
                audioEditor.updateDisplay();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            AudioEditor audioEditor = (AudioEditor) listener;
            Objects.requireNonNull(audioEditor);
            try {
                audioEditor.keyDown = true;
                if (this == audioEditor.startMarker) {
                    int oldStart = audioEditor.startPos;
                    // Right moves are bounded by maxPos alone. Example: start 95, end 99, maxPos
                    // 100 and n 3 give start 98, then end 98 - 95 + 99 = 102, capped to 100, so
                    // near the end the selection shrinks.
                    audioEditor.startPos = oldStart + n;
                    int maxPos = audioEditor.maxPos;
                    if (audioEditor.startPos > maxPos) {
                        audioEditor.startPos = maxPos;
                    }
                    audioEditor.endPos = audioEditor.startPos - oldStart + audioEditor.endPos;
                    if (audioEditor.endPos > maxPos) {
                        audioEditor.endPos = maxPos;
                    }
                    audioEditor.onStartMarkerMoved();
                }
                if (this == audioEditor.endMarker) {
                    // End moves right by n, capped at maxPos; in this direction it cannot cross
                    // start.
                    audioEditor.endPos += n;
                    if (audioEditor.endPos > audioEditor.maxPos) {
                        audioEditor.endPos = audioEditor.maxPos;
                    }
                    audioEditor.onEndMarkerMoved();
                }
                audioEditor.updateDisplay();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            return super.onKeyDown(keyCode, event);
        } else {
            Objects.requireNonNull((AudioEditor) listener);
            return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Resets the step so the next press starts by moving 1 again.
        repeatCount = 0;
        if (listener != null) {
            AudioEditor audioEditor = (AudioEditor) listener;
            audioEditor.keyDown = false;
            audioEditor.updateDisplay();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AudioEditor audioEditor;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus triggers onFocusChanged, so the editor learns which grip is being
                // dragged.
                requestFocus();
                audioEditor = (AudioEditor) listener;
                audioEditor.touchDragging = true;
                // Raw screen X does not depend on where this view sits, so it stays a fixed
                // reference if the grip moves during the drag. The initial start and end are saved
                // so each move is measured from the drag's beginning instead of being accumulated.
                audioEditor.touchStartX = event.getRawX();
                audioEditor.touchInitialStartPos = audioEditor.startPos;
                audioEditor.touchInitialEndPos = audioEditor.endPos;
                break;
            case MotionEvent.ACTION_MOVE:
                audioEditor = (AudioEditor) listener;
                // The pixel offset is added straight to the saved position, so one pixel of drag
                // is one position unit: a 15-pixel drag from start 40 asks for 55 before clamping.
                float delta = event.getRawX() - audioEditor.touchStartX;
                if (this == audioEditor.startMarker) {
                    audioEditor.startPos = audioEditor.clampPosition((int) (audioEditor.touchInitialStartPos + delta));
                    // Dragging start past end pushes end along with it; dragging end below start
                    // pins it at start.
                    if (audioEditor.endPos < audioEditor.startPos) {
                        audioEditor.endPos = audioEditor.startPos;
                    }
                } else {
                    audioEditor.endPos = audioEditor.clampPosition((int) (audioEditor.touchInitialEndPos + delta));
                    if (audioEditor.endPos < audioEditor.startPos) {
                        audioEditor.endPos = audioEditor.startPos;
                    }
                }
                // Only endTime is recomputed here, converted from endPos through the waveform
                // view.
                audioEditor.endTime = audioEditor.waveformView.positionToTime(audioEditor.endPos);
                audioEditor.updateMarkers();
                audioEditor.updateDisplay();
                break;
            case MotionEvent.ACTION_UP:
                audioEditor = (AudioEditor) listener;
                // The marker-moved callbacks fire once on release, not on every move.
                audioEditor.touchDragging = false;
                if (this == audioEditor.startMarker) {
                    audioEditor.onStartMarkerMoved();
                } else {
                    audioEditor.onEndMarkerMoved();
                }
                break;
        }
        // Every touch event is consumed, including actions the switch does not handle.
        return true;
    }

    /**
     * Has no methods; it only types the listener field, and the code relies on that listener being
     * an AudioEditor.
     */
    public interface EditorListener {
    }
}
