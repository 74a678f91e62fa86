/*
 * Picks and changes the bitrate of the HLS variant being played. The constructor orders the
 * variants, builds one BitrateInfo per variant and chooses a starting index that is capped by the
 * maximum bitrate. isBitrateSwitchNeeded, or a manual request, records a pending target in
 * mBitrateToSwitchIndex. doSwitchBitrate then applies that target by restarting HlsClient at the
 * same media sequence. Manual switching is on by default, so only switchBitrateUp,
 * switchBitrateDown or setBitrateToPlay can make a switch go through until it is turned off.
 */
package com.akamai.media;

import android.util.Log;

import com.akamai.media.hls.HlsClient;
import com.akamai.media.hls.VariantItem;

import java.util.ArrayList;
import java.util.Arrays;

class BitrateSelector {
    private final String TAG = "Android SDK Hardware Advanced - BitrateSelector";

    private HlsClient mHlsClient;
    private ArrayList<BitrateInfo> mBitrateInfos = new ArrayList<>();
    private int mCurrentBitrateIndex = -1;
    /**
     * The constructor overwrites this default with initialMaxBitrate.
     */
    private int mMaxBitrate = 8 * 1000 * 1000;
    private int mStartingBitrate;
    private ManualBitrateSwitch mManualBitrateSwitch = ManualBitrateSwitch.None;
    /**
     * Pending target index, or -1 when no switch is pending.
     */
    private int mBitrateToSwitchIndex = -1;

    private boolean mManualBitrateSwitching = true;

    public BitrateSelector(HlsClient hlsClient, VariantItem[] variantItems, int initialMaxBitrate, int bitratePolicy, int targetBitrate) {
        mHlsClient = hlsClient;
        mMaxBitrate = initialMaxBitrate;

        // Read before sorting, so this is the first listed variant's bitrate unless policy 0 finds
        // a lower video variant.
        int startBitrate = variantItems[0].getBitrate();
        Arrays.sort(variantItems);
        // Policy 0 keeps the last video variant below targetBitrate. For example, with video
        // variants of 500k, 1M and 2M and a target of 1.5M, the start is 1M. A variant with an
        // empty codec is skipped.
        if (bitratePolicy == 0) {
            for (int i=0; i < variantItems.length; i++) {
                int bitrate = variantItems[i].getBitrate();
                if (!(variantItems[i].getVideoCodec().equalsIgnoreCase("")))
                {
                    if (bitrate >= targetBitrate) {
                        break;
                    }
                    startBitrate = bitrate;
                }
            }
        }

        for (int  i=0; i < variantItems.length; i++) {
            // An empty video codec marks the entry as audio only.
            mBitrateInfos.add(new BitrateInfo(variantItems[i].getBitrate(), variantItems[i].getVideoCodec().equalsIgnoreCase("")));
            // With duplicate bitrates the first match wins. If nothing matches, the index stays
            // -1.
            if(mCurrentBitrateIndex == -1 && variantItems[i].getBitrate() == startBitrate)
            {
                mCurrentBitrateIndex = i;
            }
        }
        // Steps down past entries above the cap. For example, with a cap of 1M, a start at 2M
        // drops to 1M. It can fall to -1, which gives a starting bitrate of -1.
        while (mCurrentBitrateIndex>= 0 && mBitrateInfos.get(mCurrentBitrateIndex).getBitrate() > mMaxBitrate) {
            --mCurrentBitrateIndex;
        }

        if (mCurrentBitrateIndex >= 0) {
            mStartingBitrate = mBitrateInfos.get(mCurrentBitrateIndex).getBitrate();
        } else {
            mStartingBitrate = -1;
        }
        Log.d(TAG, "Starting bitrate " + mStartingBitrate);
    }

    public int getStartingBitrate() {
        return mStartingBitrate;
    }

    public int getMaxBitrate() {
        return mMaxBitrate;
    }

    public void setMaxBitrate(int bitrate) {
        mMaxBitrate = bitrate;
    }

    /**
     * Needs a valid current index. ArrayList.get throws when the index is -1.
     */
    public int getCurrentBitrate() {
        return mBitrateInfos.get(mCurrentBitrateIndex).getBitrate();
    }

    public boolean isBitrateSwitchNeeded(String source, int proposedBitrate) {
        int currentBitrate = mBitrateInfos.get(mCurrentBitrateIndex).getBitrate();

        Log.d(TAG, "isBitrateSwitchNeeded: " + source +
                " Current bitrate: " + currentBitrate + " . Reported bitrate:" +proposedBitrate);
        boolean result = true;
        if (mManualBitrateSwitching) {
            if (mManualBitrateSwitch != ManualBitrateSwitch.SwitchDown &&
                    mManualBitrateSwitch != ManualBitrateSwitch.SwitchUp) {
                result = false;
            }
        } else {
            // An up-switch is considered only when the reported bitrate is at least 110% of the
            // current one. For example, at 1M current, 1.1M qualifies.
            if (!(proposedBitrate < currentBitrate * 1.1)) {
            BitrateInfo higherBitrateInfo = null;

            int switchToIndex = mCurrentBitrateIndex;
            // Takes the highest entry whose bitrate times 1.1 fits within the reported bitrate,
            // and stops at the first such entry above the cap. For example, reporting 2.5M with
            // higher entries of 2M and 3M chooses 2M.
            for (int i = mCurrentBitrateIndex + 1; i < mBitrateInfos.size(); ++i) {
                higherBitrateInfo = mBitrateInfos.get(i);
                if (proposedBitrate >= higherBitrateInfo.getBitrate() * 1.1) {
                    if (higherBitrateInfo.getBitrate() > mMaxBitrate) {
                        break;
                    }
                    switchToIndex = i;
                }
            }
            if (higherBitrateInfo == null || (higherBitrateInfo.getBitrate() == currentBitrate) || !(switchToIndex > mCurrentBitrateIndex)
                    || !(mBitrateInfos.get(switchToIndex).switchRequested())) {
                result = false;
            } else {
                mBitrateToSwitchIndex = switchToIndex;
            }
        } else {
            // A reported bitrate below 110% of the current one steps down a single entry. It stays
            // put at the lowest entry or above an audio-only entry.
            if (mCurrentBitrateIndex != 0) {
                if (mBitrateInfos.get(mCurrentBitrateIndex - 1).isAudioOnly()) {
                    //Do not switch to audio only and stay on lowest video bitrate
                    return false;
                }
                mBitrateInfos.get(mCurrentBitrateIndex).increaseReliability();
                mBitrateToSwitchIndex = mCurrentBitrateIndex - 1;
            } else {
                result = false;
            }
        }
        }
        mManualBitrateSwitch = ManualBitrateSwitch.None;
        return result;
    }

    /**
     * Dropping the pending target makes doSwitchBitrate do nothing.
     */
    public void cancelBitrateSwitch() {
        mBitrateToSwitchIndex = -1;
    }

    /**
     * Moves up only when the next entry exists and is within the cap.
     */
    public void switchBitrateUp() {
        if (mCurrentBitrateIndex < mBitrateInfos.size() - 1
                && mBitrateInfos.get(mCurrentBitrateIndex + 1).getBitrate() <= mMaxBitrate) {
            mBitrateToSwitchIndex = mCurrentBitrateIndex + 1;
            mManualBitrateSwitch = ManualBitrateSwitch.SwitchUp;
            Log.d(TAG, "Bitrate is switched up manually");
        }
    }

    public void setBitrateToPlay(int bitrate)
    {        if (bitrate > 0) {
            // The highest entry not above the chosen bitrate
            int index = mBitrateInfos.size() - 1;
            // Stops at 0, so a bitrate below every entry still selects the lowest one. For
            // example, with entries of 500k, 1M and 2M, a request of 1.5M selects index 1.
            while (index > 0 && mBitrateInfos.get(index).getBitrate() > bitrate) {
                --index;
            }
            // The direction is compared with the pending target, not the current index. With
            // nothing pending (-1), the request is always SwitchUp.
            if (index < mBitrateToSwitchIndex) {
                mManualBitrateSwitch = ManualBitrateSwitch.SwitchDown;
            } else {
                mManualBitrateSwitch = ManualBitrateSwitch.SwitchUp;
            }
            mBitrateToSwitchIndex = index;
            Log.d(TAG, "Bitrate is switched  manually");
        }
    }

    public void switchBitrateDown() {
        if (mCurrentBitrateIndex > 0) {
            mBitrateToSwitchIndex = mCurrentBitrateIndex - 1;
            mManualBitrateSwitch = ManualBitrateSwitch.SwitchDown;
            Log.d(TAG, "Bitrate is switched down manually");
        }
    }

    /**
     * segmentFileName gives the media sequence to resume from. The pending target is cleared only
     * after a real change, so a target equal to the current index stays pending.
     */
    public void doSwitchBitrate(String segmentFileName) {

        if (mBitrateToSwitchIndex != -1) {
            if (mCurrentBitrateIndex != mBitrateToSwitchIndex) {
                mCurrentBitrateIndex = mBitrateToSwitchIndex;
                Log.d(TAG, "Bitrate is switched to " + mBitrateInfos.get(mCurrentBitrateIndex).getBitrate() + " for " + segmentFileName);

                // Get current media sequence index
                int currentMediaSequenceIndex = mHlsClient.getMediaSequenceForSegment(segmentFileName);
                Log.d(TAG, "currentMediaSequenceIndex = " + currentMediaSequenceIndex);
                // The primary flag is read before stop so that the restart keeps the same choice.
                boolean priPlaying = mHlsClient.isPlayingPrimary();
                // Reset
                mHlsClient.stop(false);
                // Start with new bitrate
                mHlsClient.start(mBitrateInfos.get(mCurrentBitrateIndex).getBitrate(), currentMediaSequenceIndex, -1, -1, priPlaying);
                mBitrateToSwitchIndex = -1;
            }
        }
    }

    /**
     * Passing false enables the automatic rules based on reported bitrate in
     * isBitrateSwitchNeeded.
     */
    public void setManualBitrateSwitching(boolean manual) {
        mManualBitrateSwitching = manual;
    }

    /**
     * isBitrateSwitchNeeded only checks that the value is not None, so the direction itself does
     * not change its result.
     */
    private enum ManualBitrateSwitch {
        None,
        SwitchUp,
        SwitchDown
    }
}
