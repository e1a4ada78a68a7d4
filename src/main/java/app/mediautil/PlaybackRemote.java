/*
 * Carries playback commands and state queries between a client and MediaPlaybackService over
 * Android Binder. A client hands the service's IBinder to asInterface, which returns the local
 * object when the service lives in the same process and otherwise a PlaybackProxy. Each proxy
 * method writes the interface token and its arguments into a Parcel, sends a fixed transaction
 * code with a blocking transact, then reads the exception header and any result.
 * PlaybackStub.onTransact switches on that code, checks the token, and reads the arguments in the
 * same order. It then casts itself to MediaPlaybackService.ServiceBinder to run the call, and
 * writes the no-exception marker before the result. Code numbers, argument order and value types
 * must therefore change on both sides together.
 */
package app.mediautil;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;
import equalizer.EffectsManager;

/**
 * Every method declares RemoteException because a PlaybackProxy turns each call into a blocking
 * Binder transaction that fails when the service process is gone. A same-process caller that got
 * the local object from asInterface makes plain method calls with no marshalling.
 */
public interface PlaybackRemote extends IInterface {

    /**
     * Transaction code 10: play is sent as one int, 1 or 0, and the stub hands the decoded flag to
     * skipToPrevious on the service binder.
     */
    void skipToPrevious(boolean play) throws RemoteException;

    /**
     * Transaction code 45: sends one int and expects no result, only the exception header.
     */
    void setQueuePosition(int index) throws RemoteException;
    /**
     * Transaction code 63: no arguments and no result; the call still blocks until the stub has
     * written its reply header.
     */
    void playNext() throws RemoteException;
    /**
     * Transaction code 33: no arguments; the reply carries one long, read back with readLong.
     */
    long getCurrentAudioId() throws RemoteException;
    /**
     * Transaction code 50: the stub replies 1 or 0, and the proxy returns true for any nonzero
     * int.
     */
    boolean isLooping() throws RemoteException;
    /**
     * Transaction code 42. The same audio session id as getSessionId (code 46).
     */
    int getAudioSession() throws RemoteException;
    /**
     * Transaction code 37: sends the id as a long and reads back the int index that the service
     * binder's getQueueIndexById produced.
     */
    int getQueueIndexById(long trackId) throws RemoteException;
    /**
     * Transaction code 38: the ids travel as a length-prefixed long array, and the int reply is
     * the service binder's return value, passed through unchanged.
     */
    int removeTracksById(long[] trackIds) throws RemoteException;
    /**
     * Transaction code 61: one int position in, one int result out. This differs from
     * removeFromQueue (58), clearQueueItem (56) and removeTracksFrom (57), which return nothing.
     */
    int removeQueueItem(int position) throws RemoteException;
    /**
     * Transaction code 6. The same queue size as getQueueSize (code 43).
     */
    int getQueueLength() throws RemoteException;
    /**
     * Transaction code 26: the reply string is read with readString, so a null written by the stub
     * comes back as null.
     */
    String getCurrentComposer() throws RemoteException;
    /**
     * Transaction code 31: position is written before the flag, and the stub reads them in that
     * order; swapping the writes would make it read the flag as the position.
     */
    void jumpToQueuePosition(int position, boolean play) throws RemoteException;
    /**
     * Transaction code 44: sends the position as an int and returns the string the stub wrote,
     * which may be null.
     */
    String getQueueItemTitle(int position) throws RemoteException;
    /**
     * Transaction code 11, laid out like skipToPrevious: one int flag, no result.
     */
    void skipToNext(boolean play) throws RemoteException;
    /**
     * Transaction code 13.
     */
    long getTrackDuration() throws RemoteException;
    /**
     * Transaction code 19: the target position goes out as a long, and the long returned by the
     * service binder's seek comes back as the result.
     */
    long seek(long position) throws RemoteException;
    /**
     * Transaction code 14: no arguments; the reply holds one float.
     */
    float getPitch() throws RemoteException;
    /**
     * Transaction code 3: the track array is written first, as a length prefix plus elements, then
     * the start position as an int.
     */
    void openQueue(long[] trackList, int startPosition) throws RemoteException;
    /**
     * Transaction code 22: returns the long the stub wrote for the current album id.
     */
    long getCurrentAlbumId() throws RemoteException;
    /**
     * Transaction code 4: returns one int read from the reply.
     */
    int getQueuePosition() throws RemoteException;
    /**
     * Transaction code 43: returns one int that the stub took from the service binder's
     * getQueueSize.
     */
    int getQueueSize() throws RemoteException;
    /**
     * Transaction code 56: one int position, no result.
     */
    void clearQueueItem(int position) throws RemoteException;
    /**
     * Transaction code 30: both positions are ints, with the first argument written first; the
     * stub reads them as fromPos then toPos.
     */
    void swapQueueItems(int fromPosition, int toPosition) throws RemoteException;
    /**
     * Transaction code 16: no arguments; the reply holds one float.
     */
    float getSpeed() throws RemoteException;
    /**
     * Transaction code 20: returns the string from the reply, null included.
     */
    String getTrackName() throws RemoteException;
    /**
     * Transaction code 65: the flag travels as int 1 or 0.
     */
    void setLooping(boolean shouldLoop) throws RemoteException;
    /**
     * Transaction code 48: the reply array is length-prefixed, and a length of -1 decodes to null.
     */
    int[] getShuffleHistory() throws RemoteException;
    /**
     * Transaction code 41: returns one int from the reply.
     */
    int getMediaMountedCount() throws RemoteException;
    /**
     * Transaction code 64: the stub replies 1 or 0, and any nonzero int decodes to true.
     */
    boolean isDrmProtected() throws RemoteException;
    /**
     * Transaction code 52: the flag travels as int 1 or 0, and no result comes back.
     */
    void setNotificationsEnabled(boolean enabled) throws RemoteException;
    /**
     * Transaction code 46.
     */
    int getSessionId() throws RemoteException;
    /**
     * Transaction code 32: returns the reply string, which may be null.
     */
    String getPath() throws RemoteException;
    /**
     * Transaction code 29: the whole queue comes back as one long array; an array the stub wrote
     * as null decodes to null.
     */
    long[] getQueue() throws RemoteException;
    /**
     * Transaction code 40: returns one int; setRepeatMode (39) sends the same kind of int the
     * other way.
     */
    int getRepeatMode() throws RemoteException;
    /**
     * Transaction code 35.
     */
    int getShuffleMode() throws RemoteException;
    /**
     * Transaction code 47: takes an int position and, unlike getQueueItemId (12), returns an int
     * rather than a long.
     */
    int getQueueItemAt(int position) throws RemoteException;
    /**
     * Transaction code 28: the id array is written before the int mode, the same layout as
     * openQueue but under a different code.
     */
    void enqueueList(long[] trackIds, int insertionMode) throws RemoteException;
    /**
     * Transaction code 5: the stub writes 1 or 0 from the service binder's isPlaying.
     */
    boolean isPlaying() throws RemoteException;
    /**
     * Transaction code 49: two ints in argument order, read by the stub as fromIndex then toIndex.
     * swapQueueItems uses the same layout under code 30.
     */
    void moveQueueItem(int fromPosition, int toPosition) throws RemoteException;
    /**
     * Transaction code 59: no arguments and no result.
     */
    void stopPlayback() throws RemoteException;
    /**
     * Transaction code 17: one float, no result; getPitch (14) reads the value back.
     */
    void setPitch(float pitch) throws RemoteException;
    /**
     * Transaction code 60: no arguments; compare skipToPrevious (10), which also carries a play
     * flag.
     */
    void playPrevious() throws RemoteException;
    /**
     * Transaction code 21: returns the reply string, null included.
     */
    String getAlbumName() throws RemoteException;
    /**
     * Transaction code 36: two ints, first then last, and an int result from the service binder.
     */
    int removeTracks(int first, int last) throws RemoteException;
    /**
     * Transaction code 25: the year comes back as a plain int.
     */
    int getCurrentYear() throws RemoteException;
    /**
     * Transaction code 8: no arguments and no result.
     */
    void pause() throws RemoteException;
    /**
     * Transaction code 9: no arguments and no result.
     */
    void play() throws RemoteException;
    /**
     * Transaction code 23: returns the reply string, null included.
     */
    String getArtistName() throws RemoteException;
    /**
     * Transaction code 58: one int position, no result.
     */
    void removeFromQueue(int position) throws RemoteException;
    /**
     * Transaction code 62: decoded from a 1 or 0 int in the reply.
     */
    boolean isPreparing() throws RemoteException;
    /**
     * Transaction code 39: one int, no result.
     */
    void setRepeatMode(int mode) throws RemoteException;
    /**
     * Transaction code 34: one int, no result; getShuffleMode (35) reads it back.
     */
    void setShuffleMode(int mode) throws RemoteException;
    /**
     * Transaction code 57: one int position, no result.
     */
    void removeTracksFrom(int position) throws RemoteException;
    /**
     * Transaction code 27. The same path as getPath (code 32); the reply may be null.
     */
    String getCurrentPath() throws RemoteException;
    /**
     * Transaction code 15: one float, no result; getSpeed (16) reads the value back.
     */
    void setPlaybackSpeedValue(float speed) throws RemoteException;
    /**
     * Transaction code 24: returns one long from the reply.
     */
    long getCurrentArtistId() throws RemoteException;
    /**
     * Transaction code 18: no arguments; returns one long.
     */
    long getPlaybackPosition() throws RemoteException;
    /**
     * Transaction code 12: sends the position as an int and returns a long, whereas getQueueItemAt
     * (47) returns an int.
     */
    long getQueueItemId(int position) throws RemoteException;
    /**
     * Transaction code 66. A screen tells the service of a Cast connection.
     */
    void onCastConnected() throws RemoteException;

    /**
     * Service-side half of the transport: a Binder that decodes incoming transactions and runs
     * them. Its onTransact casts this to MediaPlaybackService.ServiceBinder, so only a
     * ServiceBinder instance can serve transactions; any other subclass fails with
     * ClassCastException on the first dispatched code.
     */
    public static abstract class PlaybackStub extends Binder implements PlaybackRemote {

        public static final int DEFAULT_FLAG = 0;

        /**
         * attachInterface stores this object and the descriptor on the Binder. That is what lets
         * queryLocalInterface in asInterface return it directly to a caller in the same process.
         */
        public PlaybackStub() {
            this.attachInterface(this, "com.pelnotra.player.mp3player.white.IMediaPlaybackService");
        }

        /**
         * Picks the cheapest route to the service. A null binder gives null, a local stub
         * registered under the descriptor is returned as is so calls run as plain method calls,
         * and any other binder is wrapped in a new PlaybackProxy that marshals each call.
         */
        public static PlaybackRemote asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // queryLocalInterface returns a non-null object only when the binder lives in this
            // process and attachInterface was called with the same descriptor; for a remote binder
            // it yields null.
            IInterface localInterface = binder.queryLocalInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
            // The instanceof test keeps a local object that is registered under this descriptor
            // but is of another type from being cast; such an object is wrapped in a proxy
            // instead.
            return (localInterface != null && localInterface instanceof PlaybackRemote)
                    ? (PlaybackRemote) localInterface
                    : new PlaybackProxy(binder);
        }

        /**
         * The stub is itself the Binder, so it returns this; the proxy returns its wrapped remote
         * binder instead.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each handled code returns true after writing its reply, and the reply always starts with
         * writeNoException so the proxy's readException finds the header before any result value.
         * Argument reads must follow the proxy's writes exactly, because Parcel reads are
         * positional and carry no field names.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; it is answered in the
            // else branch below without a token check.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    // Code 1 has no PlaybackRemote method. It reads one string and passes it to
                    // openFile on the service object fetched from serviceRef, bypassing the
                    // ServiceBinder methods the other cases call.
                    case 1: {
                        // enforceInterface consumes the token at the front of the parcel and
                        // throws SecurityException when it differs from this descriptor. It has to
                        // run before any argument read, because the arguments follow the token.
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        String path = data.readString();
                        MediaPlaybackService service = ((MediaPlaybackService.ServiceBinder) this).serviceRef.get();
                        service.openFile(path);
                        reply.writeNoException();
                        return true;
                    }
                    // Code 2 has no PlaybackRemote method; it takes no arguments and calls
                    // resetPlayer on the service object itself.
                    case 2: {
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        MediaPlaybackService service = ((MediaPlaybackService.ServiceBinder) this).serviceRef.get();
                        service.resetPlayer();
                        reply.writeNoException();
                        return true;
                    }
                    // Reads the track array, then the start int, mirroring
                    // PlaybackProxy.openQueue. For tracks {7, 9, 12} and start 1, the parcel after
                    // the token holds 3, 7, 9, 12, 1.
                    case 3:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        // createLongArray reads an int length and then that many longs; a length
                        // of -1 yields null, so a null array from the proxy arrives as null.
                        long[] trackList = data.createLongArray();
                        int startPosition = data.readInt();
                        ((MediaPlaybackService.ServiceBinder) this).openQueue(trackList, startPosition);
                        reply.writeNoException();
                        return true;
                    // Query cases write the no-exception marker first and the value second, the
                    // order in which the proxy's readException and then readInt consume them.
                    case 4:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int queuePos = ((MediaPlaybackService.ServiceBinder) this).getQueuePosition();
                        reply.writeNoException();
                        reply.writeInt(queuePos);
                        return true;
                    // The boolean result is sent as int 1 or 0, because the proxy reads it back
                    // with readInt.
                    case 5:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        boolean isPlaying = ((MediaPlaybackService.ServiceBinder) this).isPlaying();
                        reply.writeNoException();
                        reply.writeInt(isPlaying ? 1 : 0);
                        return true;
                    case 6:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int queueLength = ((MediaPlaybackService.ServiceBinder) this).getQueueLength();
                        reply.writeNoException();
                        reply.writeInt(queueLength);
                        return true;
                    // Code 7 has no PlaybackRemote method; it calls refresh(true) on the service
                    // object and replies with only the header.
                    case 7: {
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        MediaPlaybackService service = ((MediaPlaybackService.ServiceBinder) this).serviceRef.get();
                        service.refresh(true);
                        reply.writeNoException();
                        return true;
                    }
                    case 8:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        ((MediaPlaybackService.ServiceBinder) this).pause();
                        reply.writeNoException();
                        return true;
                    case 9:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        ((MediaPlaybackService.ServiceBinder) this).play();
                        reply.writeNoException();
                        return true;
                    // The flag is decoded as readInt() != 0, so 1, 2 or -1 all mean true and only
                    // 0 means false.
                    case 10:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        boolean play = data.readInt() != 0;
                        ((MediaPlaybackService.ServiceBinder) this).skipToPrevious(play);
                        reply.writeNoException();
                        return true;
                    case 11:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        boolean play1 = data.readInt() != 0;
                        ((MediaPlaybackService.ServiceBinder) this).skipToNext(play1);
                        reply.writeNoException();
                        return true;
                    // Reads an int position but answers with a long. The proxy's getQueueItemId
                    // reads it with readLong; reading it as an int would take only part of the
                    // value.
                    case 12:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int pos2 = data.readInt();
                        long queueItemId = ((MediaPlaybackService.ServiceBinder) this).getQueueItemId(pos2);
                        reply.writeNoException();
                        reply.writeLong(queueItemId);
                        return true;
                    case 13:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        long duration = ((MediaPlaybackService.ServiceBinder) this).getTrackDuration();
                        reply.writeNoException();
                        reply.writeLong(duration);
                        return true;
                    case 14:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        float currentPitch = ((MediaPlaybackService.ServiceBinder) this).getPitch();
                        reply.writeNoException();
                        reply.writeFloat(currentPitch);
                        return true;
                    // The speed arrives as a float, matching the proxy's writeFloat; reads of a
                    // different width would misread the parcel.
                    case 15:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        float speed = data.readFloat();
                        ((MediaPlaybackService.ServiceBinder) this).setPlaybackSpeedValue(speed);
                        reply.writeNoException();
                        return true;
                    case 16:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        float currentSpeed = ((MediaPlaybackService.ServiceBinder) this).getSpeed();
                        reply.writeNoException();
                        reply.writeFloat(currentSpeed);
                        return true;
                    case 17:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        float pitch = data.readFloat();
                        ((MediaPlaybackService.ServiceBinder) this).setPitch(pitch);
                        reply.writeNoException();
                        return true;
                    case 18:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        long position = ((MediaPlaybackService.ServiceBinder) this).getPlaybackPosition();
                        reply.writeNoException();
                        reply.writeLong(position);
                        return true;
                    // The long written back is the service binder's seek result, not the requested
                    // position, so the two can differ.
                    case 19:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        long pos3 = data.readLong();
                        long newPos = ((MediaPlaybackService.ServiceBinder) this).seek(pos3);
                        reply.writeNoException();
                        reply.writeLong(newPos);
                        return true;
                    case 20:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        String trackName = ((MediaPlaybackService.ServiceBinder) this).getTrackName();
                        reply.writeNoException();
                        reply.writeString(trackName);
                        return true;
                    case 21:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        String albumName = ((MediaPlaybackService.ServiceBinder) this).getAlbumName();
                        reply.writeNoException();
                        reply.writeString(albumName);
                        return true;
                    case 22:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        long albumId = ((MediaPlaybackService.ServiceBinder) this).getCurrentAlbumId();
                        reply.writeNoException();
                        reply.writeLong(albumId);
                        return true;
                    case 23:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        String artistName = ((MediaPlaybackService.ServiceBinder) this).getArtistName();
                        reply.writeNoException();
                        reply.writeString(artistName);
                        return true;
                    case 24:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        long artistId = ((MediaPlaybackService.ServiceBinder) this).getCurrentArtistId();
                        reply.writeNoException();
                        reply.writeLong(artistId);
                        return true;
                    case 25:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int year = ((MediaPlaybackService.ServiceBinder) this).getCurrentYear();
                        reply.writeNoException();
                        reply.writeInt(year);
                        return true;
                    case 26:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        String composer = ((MediaPlaybackService.ServiceBinder) this).getCurrentComposer();
                        reply.writeNoException();
                        reply.writeString(composer);
                        return true;
                    case 27:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        String currentPath = ((MediaPlaybackService.ServiceBinder) this).getCurrentPath();
                        reply.writeNoException();
                        reply.writeString(currentPath);
                        return true;
                    // Reads the id array and then the int mode, in the order
                    // PlaybackProxy.enqueueList wrote them.
                    case 28:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        long[] trackIds = data.createLongArray();
                        int mode = data.readInt();
                        ((MediaPlaybackService.ServiceBinder) this).enqueueList(trackIds, mode);
                        reply.writeNoException();
                        return true;
                    // writeLongArray writes -1 for a null array, which the proxy's createLongArray
                    // turns back into null.
                    case 29:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        long[] queue = ((MediaPlaybackService.ServiceBinder) this).getQueue();
                        reply.writeNoException();
                        reply.writeLongArray(queue);
                        return true;
                    // Two ints read in argument order; the proxy writes pos1 then pos2, so fromPos
                    // is its first argument.
                    case 30:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int fromPos = data.readInt();
                        int toPos = data.readInt();
                        ((MediaPlaybackService.ServiceBinder) this).swapQueueItems(fromPos, toPos);
                        reply.writeNoException();
                        return true;
                    // Position first, then the flag. For jumpToQueuePosition(4, true), the data
                    // after the token is 4, 1, giving itemPos 4 and itemPlay true.
                    case 31:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int itemPos = data.readInt();
                        boolean itemPlay = data.readInt() != 0;
                        ((MediaPlaybackService.ServiceBinder) this).jumpToQueuePosition(itemPos, itemPlay);
                        reply.writeNoException();
                        return true;
                    case 32:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        String filePath = ((MediaPlaybackService.ServiceBinder) this).getPath();
                        reply.writeNoException();
                        reply.writeString(filePath);
                        return true;
                    case 33:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        long audioId = ((MediaPlaybackService.ServiceBinder) this).getCurrentAudioId();
                        reply.writeNoException();
                        reply.writeLong(audioId);
                        return true;
                    case 34:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int shuffleMode = data.readInt();
                        ((MediaPlaybackService.ServiceBinder) this).setShuffleMode(shuffleMode);
                        reply.writeNoException();
                        return true;
                    case 35:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int shuffleModeState = ((MediaPlaybackService.ServiceBinder) this).getShuffleMode();
                        reply.writeNoException();
                        reply.writeInt(shuffleModeState);
                        return true;
                    case 36:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        // Both ints are passed to removeTracks in the order the proxy wrote them.
                        int first = data.readInt();
                        int last = data.readInt();
                        // The int the service binder returns is written back unchanged and becomes
                        // the proxy's removeTracks result.
                        int removedCount = ((MediaPlaybackService.ServiceBinder) this).removeTracks(first, last);
                        reply.writeNoException();
                        reply.writeInt(removedCount);
                        return true;
                    // The id arrives as a long and the index leaves as an int, so reply and
                    // request use different widths.
                    case 37:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        long searchId = data.readLong();
                        int index = ((MediaPlaybackService.ServiceBinder) this).getQueueIndexById(searchId);
                        reply.writeNoException();
                        reply.writeInt(index);
                        return true;
                    // The id array is decoded from its length prefix and handed to
                    // removeTracksById; the count it returns goes back as an int.
                    case 38:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        long[] idsToRemove = data.createLongArray();
                        int removedByIdCount = ((MediaPlaybackService.ServiceBinder) this).removeTracksById(idsToRemove);
                        reply.writeNoException();
                        reply.writeInt(removedByIdCount);
                        return true;
                    case 39:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int repeatMode = data.readInt();
                        ((MediaPlaybackService.ServiceBinder) this).setRepeatMode(repeatMode);
                        reply.writeNoException();
                        return true;
                    case 40:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int repeatModeState = ((MediaPlaybackService.ServiceBinder) this).getRepeatMode();
                        reply.writeNoException();
                        reply.writeInt(repeatModeState);
                        return true;
                    case 41:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int mountedCount = ((MediaPlaybackService.ServiceBinder) this).getMediaMountedCount();
                        reply.writeNoException();
                        reply.writeInt(mountedCount);
                        return true;
                    case 42:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int audioSession = ((MediaPlaybackService.ServiceBinder) this).getAudioSession();
                        reply.writeNoException();
                        reply.writeInt(audioSession);
                        return true;
                    case 43:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int size = ((MediaPlaybackService.ServiceBinder) this).getQueueSize();
                        reply.writeNoException();
                        reply.writeInt(size);
                        return true;
                    case 44:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int pos4 = data.readInt();
                        String queueTitle = ((MediaPlaybackService.ServiceBinder) this).getQueueItemTitle(pos4);
                        reply.writeNoException();
                        reply.writeString(queueTitle);
                        return true;
                    case 45:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int pos5 = data.readInt();
                        ((MediaPlaybackService.ServiceBinder) this).setQueuePosition(pos5);
                        reply.writeNoException();
                        return true;
                    case 46:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int sessionIdValue = ((MediaPlaybackService.ServiceBinder) this).getSessionId();
                        reply.writeNoException();
                        reply.writeInt(sessionIdValue);
                        return true;
                    case 47:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int pos6 = data.readInt();
                        int queueItemAt = ((MediaPlaybackService.ServiceBinder) this).getQueueItemAt(pos6);
                        reply.writeNoException();
                        reply.writeInt(queueItemAt);
                        return true;
                    // writeIntArray encodes the history as a length prefix plus ints; a null array
                    // is written as -1 and decodes to null on the proxy.
                    case 48:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int[] history = ((MediaPlaybackService.ServiceBinder) this).getShuffleHistory();
                        reply.writeNoException();
                        reply.writeIntArray(history);
                        return true;
                    case 49:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int fromIndex = data.readInt();
                        int toIndex = data.readInt();
                        ((MediaPlaybackService.ServiceBinder) this).moveQueueItem(fromIndex, toIndex);
                        reply.writeNoException();
                        return true;
                    case 50:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        boolean looping = ((MediaPlaybackService.ServiceBinder) this).isLooping();
                        reply.writeNoException();
                        reply.writeInt(looping ? 1 : 0);
                        return true;
                    // Code 51 has no PlaybackRemote method. It replies 1 when the service's
                    // effects field is null and 0 when an EffectsManager is present.
                    case 51: {
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        MediaPlaybackService service = ((MediaPlaybackService.ServiceBinder) this).serviceRef.get();
                        boolean isEffects;
                        // The field is read while holding the service object's monitor, which
                        // orders the read against any other code that synchronizes on the same
                        // service.
                        synchronized (service) {
                            isEffects = service.effects == null;
                        }
                        reply.writeNoException();
                        reply.writeInt(isEffects ? 1 : 0);
                        return true;
                    }
                    // The flag is decoded as readInt() != 0 before it reaches
                    // setNotificationsEnabled on the service binder.
                    case 52:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        boolean notificationsEnabled = data.readInt() != 0;
                        ((MediaPlaybackService.ServiceBinder) this).setNotificationsEnabled(notificationsEnabled);
                        reply.writeNoException();
                        return true;
                    // Code 53 has no PlaybackRemote method; it reports the equalizer's enabled
                    // state, read under the service's monitor.
                    case 53: {
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        MediaPlaybackService service = ((MediaPlaybackService.ServiceBinder) this).serviceRef.get();
                        boolean isEffectEnabled;
                        synchronized (service) {
                            // Copying the field to a local means the null test and the equalizer
                            // access below see the same reference.
                            EffectsManager effects = service.effects;
                            // A null EffectsManager is reported as 0 and is not dereferenced.
                            // Otherwise the reply is the enabled state of its equalizer.
                            isEffectEnabled = effects != null && effects.equalizer.getEnabled();
                        }
                        reply.writeNoException();
                        reply.writeInt(isEffectEnabled ? 1 : 0);
                        return true;
                    }
                    // Code 54 has no PlaybackRemote method. It replies 1 only when an
                    // EffectsManager exists and its bassBoostSupported flag is set, and 0
                    // otherwise, including when effects is null.
                    case 54: {
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        MediaPlaybackService service = ((MediaPlaybackService.ServiceBinder) this).serviceRef.get();
                        boolean isBassBoostEnabled;
                        synchronized (service) {
                            EffectsManager effects = service.effects;
                            isBassBoostEnabled = effects != null && effects.bassBoostSupported;
                        }
                        reply.writeNoException();
                        reply.writeInt(isBassBoostEnabled ? 1 : 0);
                        return true;
                    }
                    // Code 55 has no PlaybackRemote method. It replies 1 only when an
                    // EffectsManager exists and its virtualizer field is null, and 0 when effects
                    // is null or a virtualizer is present.
                    case 55: {
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        MediaPlaybackService service = ((MediaPlaybackService.ServiceBinder) this).serviceRef.get();
                        boolean isVirtualizerSupported;
                        synchronized (service) {
                            EffectsManager effects = service.effects;
                            isVirtualizerSupported = effects != null && effects.virtualizer == null;
                        }
                        reply.writeNoException();
                        reply.writeInt(isVirtualizerSupported ? 1 : 0);
                        return true;
                    }
                    // Codes 56, 57 and 58 share one layout, a single int position and an empty
                    // result, and differ only in the service binder method they reach.
                    case 56:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int pos7 = data.readInt();
                        ((MediaPlaybackService.ServiceBinder) this).clearQueueItem(pos7);
                        reply.writeNoException();
                        return true;
                    case 57:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int pos8 = data.readInt();
                        ((MediaPlaybackService.ServiceBinder) this).removeTracksFrom(pos8);
                        reply.writeNoException();
                        return true;
                    case 58:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int pos9 = data.readInt();
                        ((MediaPlaybackService.ServiceBinder) this).removeFromQueue(pos9);
                        reply.writeNoException();
                        return true;
                    case 59:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        ((MediaPlaybackService.ServiceBinder) this).stopPlayback();
                        reply.writeNoException();
                        return true;
                    case 60:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        ((MediaPlaybackService.ServiceBinder) this).playPrevious();
                        reply.writeNoException();
                        return true;
                    // Unlike codes 56 to 58, this one writes the service binder's int result back
                    // after the header.
                    case 61:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        int pos11 = data.readInt();
                        int removed = ((MediaPlaybackService.ServiceBinder) this).removeQueueItem(pos11);
                        reply.writeNoException();
                        reply.writeInt(removed);
                        return true;
                    case 62:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        boolean preparing = ((MediaPlaybackService.ServiceBinder) this).isPreparing();
                        reply.writeNoException();
                        reply.writeInt(preparing ? 1 : 0);
                        return true;
                    case 63:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        ((MediaPlaybackService.ServiceBinder) this).playNext();
                        reply.writeNoException();
                        return true;
                    case 64:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        boolean drmProtected = ((MediaPlaybackService.ServiceBinder) this).isDrmProtected();
                        reply.writeNoException();
                        reply.writeInt(drmProtected ? 1 : 0);
                        return true;
                    case 65:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        boolean looping2 = data.readInt() != 0;
                        ((MediaPlaybackService.ServiceBinder) this).setLooping(looping2);
                        reply.writeNoException();
                        return true;
                    // Takes no arguments; PlaybackProxy.onCastConnected is the sender.
                    case 66:
                        data.enforceInterface("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                        ((MediaPlaybackService.ServiceBinder) this).onCastConnected();
                        reply.writeNoException();
                        return true;
                }
            } else {
                // Answers the descriptor query with the bare descriptor string and no exception
                // header, which is the reply layout the framework's interface query reads.
                reply.writeString("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                return true;
            }
            // Codes outside the switch fall through to Binder.onTransact. It handles the
            // framework's own codes and returns false for the rest, which makes the caller's
            // transact return false.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side half of the transport. Each method packs its arguments into a Parcel, sends
         * them to the wrapped binder with a blocking transact under its fixed code, and unpacks
         * the reply. asInterface creates a proxy only for a binder whose local interface is absent
         * or not a PlaybackRemote.
         */
        public static class PlaybackProxy implements PlaybackRemote {

            /**
             * The binder every transaction is sent to. The proxy holds no other state, so all
             * playback state lives on the service side.
             */
            public IBinder remote;

            /**
             * Only stores the binder; no transaction is sent until a method is called.
             */
            public PlaybackProxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Returns the wrapped remote binder rather than this object, so passing it to
             * asInterface again yields a proxy around the same binder.
             */
            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Obtains two pooled parcels, writes the token and the flag as int 1 or 0, sends code
             * 10, and waits for the reply. readException rethrows any exception the service side
             * recorded, and both parcels go back to the pool in finally even when transact throws.
             */
            @Override
            public void skipToPrevious(boolean play) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, since the stub's enforceInterface expects
                    // it at the start of the data parcel.
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(play ? 1 : 0);
                    // Flags 0 makes this a two-way call that blocks until the stub writes its
                    // reply. A dead service process makes transact throw RemoteException, which
                    // propagates after the finally block recycles the parcels.
                    boolean success = remote.transact(10, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    // readException consumes the header the stub wrote with writeNoException, and
                    // throws if the header carries an exception instead.
                    reply.readException();
                } finally {
                    // Recycling hands both parcels back to the pool; neither may be used after
                    // this point.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence as skipToPrevious, under code 11: token, flag as int 1 or 0, blocking
             * transact, then the header check.
             */
            @Override
            public void skipToNext(boolean play) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(play ? 1 : 0);
                    boolean success = remote.transact(11, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the array before the start position, the order the stub's case 3 reads them.
             * writeLongArray encodes a null array as length -1, which the stub decodes back to
             * null.
             */
            @Override
            public void openQueue(long[] trackList, int startPosition) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeLongArray(trackList);
                    data.writeInt(startPosition);
                    boolean success = remote.transact(3, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 59 with only the token; the reply holds nothing beyond the exception
             * header.
             */
            @Override
            public void stopPlayback() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(59, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 8, token only; returns once the stub has run pause on the service binder and
             * written its header.
             */
            @Override
            public void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(8, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 9, token only, the same shape as pause.
             */
            @Override
            public void play() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(9, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 60, token only; unlike skipToPrevious, it passes no play flag.
             */
            @Override
            public void playPrevious() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(60, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 63, token only; unlike skipToNext, it passes no play flag.
             */
            @Override
            public void playNext() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(63, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the id array and then the insertion mode for code 28; the stub reads them in
             * this order before calling enqueueList on the service binder.
             */
            @Override
            public void enqueueList(long[] trackList, int insertionMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeLongArray(trackList);
                    data.writeInt(insertionMode);
                    boolean success = remote.transact(28, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 5, checks the exception header, then reads the int the stub wrote after
             * it. Any nonzero value becomes true.
             */
            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(5, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Code 62, decoded like isPlaying: header check first, then an int where any nonzero
             * value is true.
             */
            @Override
            public boolean isPreparing() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(62, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Code 29 returns the queue as a new long array built by createLongArray from the
             * reply's length prefix. For a reply payload of 2, 40, 41, it returns {40, 41}.
             */
            @Override
            public long[] getQueue() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long[] queue = null;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(29, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    queue = reply.createLongArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return queue;
            }

            /**
             * Writes the position as an int for code 12 and reads a long back, matching the stub's
             * writeLong for this code.
             */
            @Override
            public long getQueueItemId(int pos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long result = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(pos);
                    boolean success = remote.transact(12, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Code 4, token only; returns the int the stub took from the service binder's
             * getQueuePosition.
             */
            @Override
            public int getQueuePosition() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(4, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Sends the int under code 45; nothing comes back beyond the header.
             */
            @Override
            public void setQueuePosition(int queuePosition) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(queuePosition);
                    boolean success = remote.transact(45, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 46, token only; returns one int. getAudioSession asks through code 42.
             */
            @Override
            public int getSessionId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(46, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Code 32; the string is read with readString, which returns null where the stub wrote
             * null.
             */
            @Override
            public String getPath() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String path = null;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(32, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    path = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return path;
            }

            /**
             * Code 33; the id is read with readLong to match the stub's writeLong.
             */
            @Override
            public long getCurrentAudioId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long result = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(33, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Code 21; returns the reply string, possibly null.
             */
            @Override
            public String getAlbumName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String albumName = null;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(21, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    albumName = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return albumName;
            }

            /**
             * Code 23; returns the reply string, possibly null.
             */
            @Override
            public String getArtistName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String artistName = null;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(23, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    artistName = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return artistName;
            }

            /**
             * Code 20; returns the reply string, possibly null.
             */
            @Override
            public String getTrackName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String trackName = null;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(20, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    trackName = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return trackName;
            }

            /**
             * Writes the position for code 44 and reads a string back. The stub answers with
             * whatever getQueueItemTitle on the service binder returns for that position.
             */
            @Override
            public String getQueueItemTitle(int pos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String title = null;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(pos);
                    boolean success = remote.transact(44, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    title = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return title;
            }

            /**
             * Code 22; returns one long matching the stub's writeLong.
             */
            @Override
            public long getCurrentAlbumId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long albumId = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(22, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    albumId = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return albumId;
            }

            /**
             * Code 13, token only; returns the long from the service binder's getTrackDuration
             * unchanged.
             */
            @Override
            public long getTrackDuration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long duration = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(13, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    duration = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return duration;
            }

            /**
             * Writes the requested position as a long for code 19. Returns the long the stub sent
             * back, which is the service binder's seek result rather than the argument.
             */
            @Override
            public long seek(long position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long newPosition = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeLong(position);
                    boolean success = remote.transact(19, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    newPosition = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return newPosition;
            }

            /**
             * Code 24; the reply holds one long.
             */
            @Override
            public long getCurrentArtistId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long artistId = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(24, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    artistId = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return artistId;
            }

            /**
             * Code 25; the reply holds one int.
             */
            @Override
            public int getCurrentYear() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int year = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(25, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    year = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return year;
            }

            /**
             * Code 14; the reply holds a float, read with readFloat to match the stub's
             * writeFloat.
             */
            @Override
            public float getPitch() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                float pitch = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(14, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    pitch = reply.readFloat();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return pitch;
            }

            /**
             * Code 15; the speed goes out as a float, and nothing comes back but the header.
             */
            @Override
            public void setPlaybackSpeedValue(float speed) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeFloat(speed);
                    boolean success = remote.transact(15, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 6; returns one int. getQueueSize asks through code 43 and reaches a different
             * service binder method.
             */
            @Override
            public int getQueueLength() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int queueLength = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(6, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    queueLength = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return queueLength;
            }

            /**
             * Code 16; the reply holds one float.
             */
            @Override
            public float getSpeed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                float speed = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(16, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    speed = reply.readFloat();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return speed;
            }

            /**
             * Code 17; one float goes out, and only the header comes back.
             */
            @Override
            public void setPitch(float pitch) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeFloat(pitch);
                    boolean success = remote.transact(17, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 18; the reply holds one long.
             */
            @Override
            public long getPlaybackPosition() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long position = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(18, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    position = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return position;
            }

            /**
             * Code 26; the reply string may be null.
             */
            @Override
            public String getCurrentComposer() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String composer = null;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(26, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    composer = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return composer;
            }

            /**
             * Writes the position for code 61 and returns the int that the service binder's
             * removeQueueItem produced.
             */
            @Override
            public int removeQueueItem(int pos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(pos);
                    boolean success = remote.transact(61, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Code 58 with one int; no value is returned.
             */
            @Override
            public void removeFromQueue(int pos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(pos);
                    boolean success = remote.transact(58, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 57 with one int; no value is returned.
             */
            @Override
            public void removeTracksFrom(int pos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(pos);
                    boolean success = remote.transact(57, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 56 with one int; no value is returned.
             */
            @Override
            public void clearQueueItem(int pos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(pos);
                    boolean success = remote.transact(56, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes pos1 then pos2 for code 30; the stub reads them as fromPos and toPos in that
             * order.
             */
            @Override
            public void swapQueueItems(int pos1, int pos2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(pos1);
                    data.writeInt(pos2);
                    boolean success = remote.transact(30, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same two-int layout as swapQueueItems, but under code 49; pos1 becomes the stub's
             * fromIndex and pos2 its toIndex.
             */
            @Override
            public void moveQueueItem(int pos1, int pos2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(pos1);
                    data.writeInt(pos2);
                    boolean success = remote.transact(49, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Position first, then the flag as int 1 or 0, under code 31. A call with 4 and true
             * sends 4, 1 after the token.
             */
            @Override
            public void jumpToQueuePosition(int pos, boolean play) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(pos);
                    data.writeInt(play ? 1 : 0);
                    boolean success = remote.transact(31, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 34 with one int; the stub passes it to setShuffleMode on the service binder.
             */
            @Override
            public void setShuffleMode(int shuffleMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(shuffleMode);
                    boolean success = remote.transact(34, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 35; the reply holds one int.
             */
            @Override
            public int getShuffleMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int shuffleMode = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(35, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    shuffleMode = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return shuffleMode;
            }

            /**
             * Code 36; returns the int that the service binder's removeTracks produced.
             */
            @Override
            public int removeTracks(int first, int last) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    // The two ints are written in parameter order, and the stub forwards them to
                    // removeTracks unchanged.
                    data.writeInt(first);
                    data.writeInt(last);
                    boolean success = remote.transact(36, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Writes the id as a long for code 37 and reads an int index back.
             */
            @Override
            public int getQueueIndexById(long trackId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int index = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeLong(trackId);
                    boolean success = remote.transact(37, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    index = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return index;
            }

            /**
             * Sends the ids as a length-prefixed long array under code 38 and returns the int the
             * stub wrote.
             */
            @Override
            public int removeTracksById(long[] trackIds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeLongArray(trackIds);
                    boolean success = remote.transact(38, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Code 39 with one int; the stub passes it to setRepeatMode on the service binder.
             */
            @Override
            public void setRepeatMode(int repeatMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(repeatMode);
                    boolean success = remote.transact(39, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 40; the reply holds one int.
             */
            @Override
            public int getRepeatMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int repeatMode = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(40, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    repeatMode = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return repeatMode;
            }

            /**
             * Code 41; the reply holds one int.
             */
            @Override
            public int getMediaMountedCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int mountedCount = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(41, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    mountedCount = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return mountedCount;
            }

            @Override
            public int getAudioSession() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int audioSession = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(42, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    audioSession = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return audioSession;
            }

            /**
             * Code 64; the int reply is decoded as nonzero for true.
             */
            @Override
            public boolean isDrmProtected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(64, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Writes the position for code 47 and reads an int back, not a long as getQueueItemId
             * does.
             */
            @Override
            public int getQueueItemAt(int pos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int queueItemAt = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(pos);
                    boolean success = remote.transact(47, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    queueItemAt = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return queueItemAt;
            }

            /**
             * Code 43; the reply holds one int.
             */
            @Override
            public int getQueueSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int size = 0;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(43, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    size = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return size;
            }

            /**
             * Code 48; createIntArray reads the length prefix and builds a new array, or returns
             * null for a length of -1.
             */
            @Override
            public int[] getShuffleHistory() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int[] history = null;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(48, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    history = reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return history;
            }

            @Override
            public String getCurrentPath() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String currentPath = null;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(27, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    currentPath = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return currentPath;
            }

            /**
             * Code 65; the flag is sent as int 1 or 0.
             */
            @Override
            public void setLooping(boolean looping) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(looping ? 1 : 0);
                    boolean success = remote.transact(65, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 50; the int reply is decoded as nonzero for true.
             */
            @Override
            public boolean isLooping() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    boolean success = remote.transact(50, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Sends code 66 with only the token. Any failure reaches the caller as a
             * RemoteException from transact or as an exception rethrown by readException.
             */
            @Override
            public void onCastConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    remote.transact(66, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 52; the flag is sent as int 1 or 0, and the stub decodes it as nonzero for
             * true.
             */
            @Override
            public void setNotificationsEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelnotra.player.mp3player.white.IMediaPlaybackService");
                    data.writeInt(enabled ? 1 : 0);
                    boolean success = remote.transact(52, data, reply, 0);
                    if (!success) {
                        int flag = DEFAULT_FLAG;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
