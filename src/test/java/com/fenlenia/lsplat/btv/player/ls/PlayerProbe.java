package com.fenlenia.lsplat.btv.player.ls;

import com.fenlenia.lsplat.hsplayer.HSMediaPlayer;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.fenlenia.lsplat.hsplayer.TVideoFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens to an HSMediaPlayer and records what it reports.
 */
class PlayerProbe {
    final List<Integer> states = new CopyOnWriteArrayList<>();
    final List<Integer> errors = new CopyOnWriteArrayList<>();
    final List<Long> progress = new CopyOnWriteArrayList<>();
    volatile List<TVideoFile> files;
    volatile int firstFrames;
    volatile int currentStream = -1;

    PlayerProbe(HSMediaPlayer player) {
        player.addOnPlayerStateChangedListener(states::add);
        player.addOnRenderedFirstFrameListener(() -> firstFrames++);
        player.addOnErrorListener((p, error, ctrlCode) -> errors.add(error != 0 ? error : ctrlCode));
        player.addOnInfoListener(new IPlayer.OnInfoListener() {
            @Override public void rate(int rate) { }
            @Override public void liveStreamInfo(int fluency, int bd, int hd, int highPpd) { }
            @Override public void liveCurrentStreamInfo(int stream) { currentStream = stream; }
            @Override public void playbackSearchRecordFiles(List<TVideoFile> list) { files = list; }
            @Override public void playbackProcess(long currentTime) { progress.add(currentTime); }
        });
    }

    int lastState() {
        return states.isEmpty() ? 1 : states.get(states.size() - 1);
    }

}
