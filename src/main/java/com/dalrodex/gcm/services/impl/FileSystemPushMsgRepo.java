/*
 * Persists push state in two places. Timestamps for the last displayed message, the activation
 * time and the last registration error are kept as longs in the private "GCMPrefs" shared
 * preferences, and recently seen campaign ids are kept as a JSON array in a file. open() gives
 * exclusive access to that history by combining a per-instance owner thread with a file lock, and
 * it returns a RepoModifier that loads the list when constructed. Callers check and store ids
 * through the modifier and must then call release(), which frees the file and clears the owner so
 * another thread can open. The history is capped at MAX_IDS_COUNT ids, newest first.
 */
package com.dalrodex.gcm.services.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dalrodex.gcm.services.IPushMsgRepository;
import com.dalrodex.utils.FileManager;
import com.dalrodex.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.List;

public class FileSystemPushMsgRepo implements IPushMsgRepository {

    private static final String PROPERTY_LAST_REGISTER_GCM_ERROR_TIME = "last_register_gcm_error_time";
    private static final String PROPERTY_LAST_NOTIFICATION_TIME = "last_notification_time";
    private static final String PROPERTY_ACTIVATION_TIME = "activation_time";
    /**
     * Upper bound on the stored history; once the list reaches this size, storeId drops the oldest
     * id before adding a new one.
     */
    private static final int MAX_IDS_COUNT = 50;
    private static final String SHARED_PREFERENCE_NAME = "GCMPrefs";

    private Context mContext;
    private SharedPreferences mPreferences;
    /**
     * Thread that holds the repository between open() and release(); it is volatile so the spin
     * loop in open() sees release() clearing it from another thread.
     */
    private volatile Thread mCurrentThread;

    public FileSystemPushMsgRepo(Context context) {
        mContext = context;
        mPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void setLastDisplayedMsgDate(long lastDisplayedMsgDate) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putLong(PROPERTY_LAST_NOTIFICATION_TIME, lastDisplayedMsgDate);
        edit.commit();
    }

    @Override
    public long getLastDisplayedMsgDate() {
        // Long.MIN_VALUE is returned when no message has been displayed yet, so it compares as
        // earlier than any real time.
        return mPreferences.getLong(PROPERTY_LAST_NOTIFICATION_TIME, Long.MIN_VALUE);
    }

    @Override
    public long getActivationTime() {
        // Long.MAX_VALUE marks an activation time that was never set, so the first
        // setActivationTime call always stores a value.
        return mPreferences.getLong(PROPERTY_ACTIVATION_TIME, Long.MAX_VALUE);
    }

    @Override
    public void setActivationTime(long lastActivatedMsgDate) {
        // Only the current clock is compared and stored. With the unset MAX_VALUE and now = 1000,
        // the value 1000 is stored; a later call at 2000 leaves 1000 in place, so the earliest
        // activation is kept.
        long activationTime = getActivationTime();
        long currentTime = System.currentTimeMillis();
        if (currentTime < activationTime) { // Set the activation time if the existing activation time value is
                                            // 'undefined' or later than the current time
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putLong(PROPERTY_ACTIVATION_TIME, currentTime);
            edit.commit();
        }
    }

    @Override
    public long getLastRegisterGCMErrorTime() {
        // Zero means no registration error is recorded, and PushManager uses that to pick its
        // initial retry delay.
        return mPreferences.getLong(PROPERTY_LAST_REGISTER_GCM_ERROR_TIME, 0L);
    }

    @Override
    public void setLastRegisterGCMErrorTime(long lastRegisterGCMErrorTime) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putLong(PROPERTY_LAST_REGISTER_GCM_ERROR_TIME, lastRegisterGCMErrorTime);
        edit.commit();
    }

    @Override
    public synchronized IHistoryModifier open() throws IOException {
        // Only one thread at a time may hold the repository. Others spin here until release()
        // clears mCurrentThread, so every open() must be paired with release(). A failed open()
        // clears it itself.
        while (mCurrentThread != null && mCurrentThread != Thread.currentThread()) {
        } // wait for the current thread to complete
        // The owner is set before the file is touched, so a re-entrant call from the same thread
        // passes the wait loop above.
        mCurrentThread = Thread.currentThread();

        File file = getStorageFile(mContext);
        RandomAccessFile raf = null;
        try {
            FileLock fileLock = null;
            // Mode "rw" creates the file if it is absent; the channel taken from it is the one
            // that gets locked and handed to the modifier.
            raf = new RandomAccessFile(file, "rw");
            FileChannel channel = raf.getChannel();
            // tryLock returns null while another process holds the lock, and it throws
            // OverlappingFileLockException while this process already holds an overlapping lock,
            // so the loop retries until a lock is obtained.
            while (fileLock == null) {
                try {
                    fileLock = channel.tryLock();
                } catch (OverlappingFileLockException e) {

                }
            }
            // The lock, the channel and the file pass to the modifier, which becomes responsible
            // for releasing them.
            return new RepoModifier(fileLock, channel, raf);
        } catch (FileNotFoundException e) {
            L.e("Push message file is missing - this should never happen");
            // Clearing the owner lets other threads open after a failure; raf is still null here
            // because its constructor is what threw.
            mCurrentThread = null;
            throw e;
        } catch (IOException e) {
            L.e("Could not write to push message repository");
            mCurrentThread = null;
            // closing the file also closes its channel and releases the lock
            raf.close();
            throw e;
        }
    }

    private static File getStorageFile(Context context) {
        // Storage file for the campaign-id history, obtained through FileManager.
        return FileManager.getFile(context, "msg_data", true);
    }

    private class RepoModifier implements IHistoryModifier {

        private RandomAccessFile mRaf;
        private FileLock mFileLock;
        private FileChannel mChannel;

        private Gson mGson = new Gson();
        private List<String> mIdList = new ArrayList<String>();

        public RepoModifier(FileLock fileLock, FileChannel channel, RandomAccessFile raf) throws IOException {
            mFileLock = fileLock;
            mChannel = channel;
            mRaf = raf;

            readFileContent();
        }

        private void readFileContent() throws IOException {
            // An empty file leaves the list empty, and content that cannot be parsed is logged and
            // likewise leaves the empty list from the field initializer.
            if (mRaf.length() > 0) {
                byte[] data = new byte[(int) mRaf.length()];
                mRaf.seek(0);
                mRaf.readFully(data);
                // The bytes are decoded with the platform default charset, which matches the
                // json.getBytes() used in storeId.
                String content = new String(data);

                L.d("the content of the repository file is %s. Lengh = %d", content, mRaf.length());
                try {
                    mIdList = mGson.fromJson(content, ArrayList.class);
                } catch (Exception e) {
                    L.e(e, "Failed reading GCM history content");
                }
            }
        }

        @Override
        public boolean hasId(String campaignId) {
            // Linear search with equals over the in-memory list that was loaded when the
            // repository was opened.
            return mIdList.indexOf(campaignId) != -1;
        }

        @Override
        public void storeId(String campaignId) throws IOException {
            L.d("Adding %s to the push history. Current history size = %d", campaignId, mIdList.size());
            // The copy lets the in-memory list be restored if the write fails, so the list stays
            // consistent with the file.
            List<String> temp = new ArrayList<String>(mIdList);
            // New ids go to the front, so index 49 is the oldest; at 50 ids it is removed and the
            // insert brings the size back to 50.
            if (mIdList.size() >= MAX_IDS_COUNT) {
                mIdList.remove(MAX_IDS_COUNT - 1);
            }
            mIdList.add(0, campaignId);
            L.d("Committing history list. Current size = %d", mIdList.size());
            try {
                String json = mGson.toJson(mIdList);
                // The file is overwritten from the start and then truncated to the new length,
                // which cuts off leftover bytes when the previous JSON was longer.
                mRaf.seek(0);
                byte[] bytes = json.getBytes();
                mRaf.write(bytes);
                mRaf.setLength(bytes.length);
                L.d("wrote %d bytes to the repository. Content = %s", bytes.length, json);
            } catch (IOException e) {
                mIdList = temp;
                throw e;
            }
        }

        @Override
        public void release() {
            try {
                mRaf.close();
            } catch (Exception e) {
                // ok! We tried to release the resources
            } finally {
                mRaf = null;
            }
            try {
                mFileLock.release();
            } catch (Exception e) {
                // ok! We tried to release the resources
            } finally {
                mFileLock = null;
            }
            try {
                mChannel.close();
            } catch (Exception e) {
                // ok! We tried to release the resources
            } finally {
                mChannel = null;
            }
            try {
                mRaf.close();
            } catch (Exception e) {
                // ok! We tried to release the resources
            } finally {
                mRaf = null;
            }
            // The owner is cleared last, so a thread spinning in open() proceeds only after the
            // file has been closed and the lock released.
            mCurrentThread = null;
        }

    }
}
