/*
 * Records audio in a started service driven by integer commands in the start intent, and posts
 * state and PCM data events on a main-thread Otto bus. prepareRecorder either records from the
 * default source at once or requests a Bluetooth SCO headset path. It then waits for SCO state
 * broadcasts, and a 2-second timer falls back to the default microphone. Recorded chunks go into a
 * concurrent queue that an AudioWriter drains into a WAV file. Resuming builds a new recorder but
 * keeps the same writer, so paused segments continue in one file. Stopping flows through onStopped
 * to onFinished, which moves the file into media storage unless it is discarded, and then stops
 * the service.
 */
package com.telteren.myk.service;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.telteren.myk.MainThreadBus;
import com.telteren.myk.R;
import com.telteren.myk.audio.wav.WavFileWriter;
import com.telteren.myk.audio.wav.WavWriter;
import com.telteren.myk.audio.record.AudioRecorder;
import com.telteren.myk.audio.record.PcmChunk;
import com.telteren.myk.audio.util.AudioUtils;
import com.telteren.myk.audio.writer.AudioWriter;
import com.telteren.myk.event.AudioDataEvent;
import com.telteren.myk.event.AudioStateEvent;
import com.telteren.myk.receiver.RecorderInterruptionReceiver;
import com.telteren.myk.storage.MediaStorage;
import com.telteren.myk.util.VideoPreferencesStore;
import com.squareup.otto.Bus;

import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class VAudioRecordingService extends Service implements AudioWriter.WriterCallback, AudioRecorder.RecorderListener {

    /**
     * Cleared only by command 4. onFinished then skips moving the file and posting the finished
     * event.
     */
    private boolean saveRecording;
    /**
     * Set by pauseRecording and cleared at the end of onStarted. When true, onStarted reuses the
     * existing WAV writer instead of opening a new file.
     */
    private boolean paused;
    /**
     * Set by createRecorder. It picks the audio source value reported by getAudioSource and the
     * sample rate, and it decides whether stopBluetoothSco tears down the SCO route.
     */
    private boolean headsetMode;
    /**
     * Reset in prepareRecorder. compareAndSet in the SCO receiver ensures only one connected event
     * creates a recorder, and the timeout skips its fallback once it is set.
     */
    private AtomicBoolean scoConnected;
    /**
     * Set only on a start that is not after a pause, so elapsed times in onData count from the
     * first start and include paused spans.
     */
    private long recordStartTime;

    /**
     * Filled by onData and drained by the AudioWriter created in startWavWriter, so both sides
     * share this one queue.
     */
    private Queue<PcmChunk> audioQueue;
    private AudioWriter audioEncoder;
    private AudioRecorder recorder;
    private Bus bus;
    private ExecutorService executor;
    private RecorderInterruptionReceiver phoneStateReceiver;
    private BroadcastReceiver scoReceiver;

    /**
     * Runs for 2000 ms in total, and its ticks do nothing. connectBluetoothSco starts it. The
     * connected SCO event and releaseRecorder cancel it.
     */
    private CountDownTimer scoTimeoutTimer = new CountDownTimer(2000, 100) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // When paused at timeout with a recorder present, the whole pause/resume cycle is
            // rerun instead of falling back.
            if (paused && recorder != null) {
                Timber.i("Audio Record Service => Sco Timer:: Paused, retrying...");
                retryRecording();
                return;
            }
            Timber.i("Audio Record Service => Sco Timer:: Ble Sco receiver Sco state not received, using default mic");
            // If SCO was reported connected just before the timeout, the fallback is skipped and
            // the headset path continues.
            if (!scoConnected.get()) {
                unregisterScoReceiver();

                final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    // Above API 21, SCO is stopped unconditionally. On older versions it is
                    // stopped only when it reports being on.
                    if (Build.VERSION.SDK_INT > 21) {
                        am.stopBluetoothSco();
                    } else {
                        if (am.isBluetoothScoOn()) {
                            am.stopBluetoothSco();
                        }
                    }
                }

                // Falls back to a recorder on the default source.
                createRecorder(false);
                startRecording();
            } else {
                Timber.i("Audio Record Service => Sco Timer:: Sco Connection is in progress...");
            }
        }
    };


    @Override
    public void onCreate() {
        Timber.i("Audio Record Service => onCreate()");
        super.onCreate();
        saveRecording = true;
        scoConnected = new AtomicBoolean(false);
        headsetMode = false;

        audioQueue = new ConcurrentLinkedQueue<>();
        bus = MainThreadBus.getInstance();
        executor = Executors.newSingleThreadExecutor();
        phoneStateReceiver = new RecorderInterruptionReceiver();
        scoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the default when an extra is missing, and it matches none of the state
                // constants tested below.
                int newState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                int oldState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);

                Timber.i("Audio Record Service => Bluetooth Sco Receiver, old state : %s, new state : %s", oldState, newState);

                // Only the connecting-to-connected transition starts headset recording. Other
                // transitions fall through to the disconnect check.
                if (oldState == AudioManager.SCO_AUDIO_STATE_CONNECTING && newState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    scoTimeoutTimer.cancel();
                    if (scoConnected.compareAndSet(false, true)) {
                        Timber.i("Audio Record Service => Bluetooth Sco connected, recording via headset");
                        if (recorder != null && recorder.isRunning()) {
                            Timber.i("Audio Record Service => Sco Receiver, recorder already in record");
                        } else {
                            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            am.setBluetoothScoOn(true);
                            // Waits 500 ms before creating the recorder and another 500 ms before
                            // starting it. A shutdown check follows each wait, so work queued
                            // before onDestroy does not start a recorder afterwards.
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (executor.isShutdown()) {
                                        return;
                                    }
                                    createRecorder(true);
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (executor.isShutdown()) {
                                        return;
                                    }
                                    startRecording();
                                }
                            });
                        }
                    } else {
                        Timber.i("Audio Record Service => Bluetooth Sco connection in progress, duplicate event received");
                    }
                    return;
                }

                // Losing the headset while actively recording triggers a retry. That unregisters
                // the SCO receiver and prepares a fresh recorder, which may request SCO again.
                if (oldState == AudioManager.SCO_AUDIO_STATE_CONNECTED && newState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    if (recorder != null && recorder.isRunning() && !paused) {
                        Timber.i("Audio Record Service => Ble headset disconnected, trying to retry");
                        retryRecording();
                    }

                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound. It is controlled only through start
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without the command extra are ignored. Command 0 prepares, 1 resumes, 2 pauses,
        // 3 stops and saves, and 4 stops and discards. Any other value posts a failure and stops.
        if (intent != null && intent.hasExtra("arg_audio_command")) {
            int command = intent.getIntExtra("arg_audio_command", -1);
            switch (command) {
                case 0:
                    prepareRecorder();
                    break;
                case 1:
                    resumeRecording();
                    break;
                case 2:
                    pauseRecording();
                    break;
                case 3:
                    stopRecording();
                    break;
                case 4:
                    saveRecording = false;
                    stopRecording();
                    break;
                default:
                    Timber.i("Audio Record Service => Unknown command passed %s", command);
                    notifyFailureAndStop();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.i("Audio Record Service => onDestroy()");
        // Releases the recorder first, then shuts down the executor. Tasks already queued end at
        // their isShutdown checks after sleeping.
        releaseRecorder();
        executor.shutdown();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Timber.i("Audio Record Service => Task removed, stopping service.");
        releaseRecorder();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onData(PcmChunk chunk) {
        audioQueue.add(chunk);
        byte[] data = chunk.toBytes();
        // Elapsed whole seconds since the first start. For example, a chunk arriving 90,500 ms
        // after recordStartTime reports 90.
        long currentRecordTime = (SystemClock.elapsedRealtime() - recordStartTime) / 1000;
        bus.post(new AudioDataEvent(data, currentRecordTime));
    }

    @Override
    public void onStarted() {
        Timber.i("Audio Record Service => AudioRecorder started");
        // After a pause, the new recorder appends to the already-open writer and state 2 is
        // posted. A fresh start records the start time, opens a WAV writer and posts state 1.
        if (paused) {
            Timber.i("Audio Record Service => Started after pause");
            bus.post(new AudioStateEvent(2, getAudioSource()));
        } else {
            recordStartTime = SystemClock.elapsedRealtime();
            startWavWriter();
            bus.post(new AudioStateEvent(1, getAudioSource()));
        }
        paused = false;
    }

    @Override
    public void onStopped() {
        Timber.i("Audio Record Service => AudioRecorder stopped");
        if (audioEncoder != null) {
            // The writer is stopped here after the recorder stops, and in releaseRecorder.
            // Otherwise it keeps draining the queue.
            audioEncoder.stop();
        }
    }

    @Override
    public void onFinished(String path) {
        Timber.i("Audio Record Service => Audio file processing completed");
        // A null path posts a failure. When saveRecording is false, the file is not moved and no
        // finished event is posted, but the service still stops.
        if (path == null) {
            Timber.i("Audio Record Service => Audio recording wasn't successful");
            notifyFailureAndStop();
            return;
        } else if (saveRecording) {
            File moved = null;
            try {
                moved = new MediaStorage(this).moveToAudios(path);
            } catch (IOException e) {
                Timber.i(e, "Audio Record Service => Audio file move failed");
            }
            if (moved == null) {
                Timber.i("Audio Record Service => Audio file write error");
                notifyFailureAndStop();
                return;
            }
            bus.post(new AudioStateEvent(4, getAudioSource(), moved.getAbsolutePath()));
        }
        recorder = null;
        stopSelf();
    }

    private void startRecording() {
        Timber.i("Audio Record Service => Start recording");
        // recorder is null after a failed createRecorder, so the failure is posted here.
        if (recorder == null) {
            Timber.i("D Audio recorder can't be started");
            notifyFailureAndStop();
            return;
        }
        registerPhoneStateReceiver();
        // Goes to the foreground with notification id 1 before starting capture.
        startForeground(1, buildNotification());
        recorder.start();
    }

    private void resumeRecording() {
        Timber.i("Audio Record Service => Resume recording");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (recorder != null) {
                    // The listener is detached before stopping, so this stop does not reach
                    // onStopped and the WAV writer stays open for the next recorder.
                    recorder.setListener(null);
                    recorder.stop();
                    recorder = null;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (executor.isShutdown()) {
                    return;
                }
                // prepareRecorder may request SCO again. paused is still true, so the next
                // onStarted continues the same file.
                prepareRecorder();
            }
        });
    }

    private void pauseRecording() {
        Timber.i("Audio Record Service => Pause recording");
        if (recorder == null) {
            Timber.i("Audio Record Service => Audio recorder can't be paused, already stopped");
            notifyFailureAndStop();
            return;
        }
        // paused is set before pausing, so the onStarted of the replacement recorder treats its
        // start as a resume.
        paused = true;
        recorder.pause();
        bus.post(new AudioStateEvent(3, getAudioSource()));
    }

    private void retryRecording() {
        Timber.i("Audio Record Service => Retrying audio record...");
        unregisterScoReceiver();
        // If recorder is already null, pauseRecording posts a failure and stops the service, while
        // resumeRecording is still queued.
        pauseRecording();
        resumeRecording();
    }

    private void stopRecording() {
        Timber.i("Audio Record Service => Stop recording");
        if (recorder == null) {
            Timber.i("Audio Record Service => Audio recorder can't be stopped, already stopped");
            notifyFailureAndStop();
            return;
        }
        // Only asks the recorder to stop. The service ends later in onFinished, after the writer
        // completes.
        recorder.requestStop();
        stopBluetoothSco();
    }

    private void stopBluetoothSco() {
        Timber.i("Audio Record Service => stopBlueToothSco()");
        unregisterScoReceiver();
        // The SCO route is torn down only when recording through the headset and SCO reports on.
        // The mode goes back to MODE_NORMAL.
        if (headsetMode) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (headsetMode && am != null && am.isBluetoothScoOn()) {
                am.stopBluetoothSco();
                am.setMode(AudioManager.MODE_NORMAL);
                am.setBluetoothScoOn(false);
            }
        }
    }

    private void releaseRecorder() {
        Timber.i("Audio Record Service => releaseRecorder()");
        scoTimeoutTimer.cancel();
        if (recorder != null) {
            // Listener and callback are detached before stopping, so neither onStopped nor
            // onFinished runs for a service that is being destroyed or removed.
            recorder.setListener(null);
            recorder.requestStop();
        }
        if (audioEncoder != null) {
            audioEncoder.setCallback(null);
            audioEncoder.stop();
        }

        unregisterPhoneStateReceiver();
        stopBluetoothSco();
    }

    private int getAudioSource() {
        // 2 means the headset source and 1 means the default source. This value goes into every
        // AudioStateEvent.
        return headsetMode ? 2 : 1;
    }

    private void notifyFailureAndStop() {
        // Posts state 5 and stops the service. onDestroy then releases the recorder, the writer
        // and the receivers.
        bus.post(new AudioStateEvent(5, getAudioSource()));
        stopSelf();
    }

    /**
     * Preparing audio recorder
     */
    private void prepareRecorder() {
        Timber.i("Audio Record Service => Preparing audio recorder");
        // Cleared so that the next connected SCO event is accepted by compareAndSet.
        scoConnected.set(false);
        boolean useBluetooth = new VideoPreferencesStore(this).isUseBluetoothHeadsetIfConnected();
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (useBluetooth && defaultAdapter != null && defaultAdapter.isEnabled()) {
            Timber.i("Audio Record Service => Trying to connect to ble headset");
            connectBluetoothSco();
        } else {
            Timber.i("Audio Record Service => Using default source");
            createRecorder(false);
            startRecording();
        }
    }

    /**
     * connect audio through bluetooth
     */
    private void connectBluetoothSco() {
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.isBluetoothScoAvailableOffCall()) {
            Timber.i("Audio Record Service => Bluetooth Sco is available, ask for Sco audio path");
            // The receiver is registered before SCO is requested, so no state update is missed.
            registerReceiver(scoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            if (Build.VERSION.SDK_INT > 21) {
                audioManager.startBluetoothSco();
            } else {
                // On API 21 and lower, SCO is requested only when a wired headset is reported, and
                // a NullPointerException from the platform is caught. If SCO is not requested, the
                // timer falls back to the default microphone.
                try {
                    if (audioManager.isWiredHeadsetOn()) {
                        audioManager.startBluetoothSco();
                    }
                } catch (NullPointerException exception) {
                    Timber.i("Audio Record Service => Error : Attempt to invoke virtual method BluetoothDevice.getAddress()' on a null object reference");
                }
            }
            scoTimeoutTimer.start();
        } else {
            Timber.i("Audio Record Service => Bluetooth Sco is not available use default audio source");
            createRecorder(false);
            startRecording();
        }
    }


    private void createRecorder(boolean headsetMode) {
        Timber.i("Audio Record Service => Creating AudioRecorder, headset :: %s", headsetMode);
        this.headsetMode = headsetMode;
        recorder = new AudioRecorder(2);
        // The sample rate depends on the mode. startWavWriter computes it again with the same
        // flag, so the WAV header matches what was captured.
        int sampleRate = AudioUtils.getSampleRate(this, headsetMode);
        int audioSource = headsetMode ? AudioSource.VOICE_COMMUNICATION : AudioSource.DEFAULT;
        try {
            recorder.initialize(audioSource, sampleRate, 16);
        } catch (Exception e) {
            Timber.i(e, "Audio Record Service => Audio recorder create error");
            // No listener is attached on failure, so the startRecording that follows sees a null
            // recorder.
            recorder = null;
            // On initialization failure no listener is attached; the startRecording that follows
            // posts the failure.
            return;
        }
        recorder.setListener(this);
    }

    /**
     * Creates the WAV file writer and starts it
     */
    private void startWavWriter() {
        Timber.i("Audio Record Service => Preparing file writer");
        // Called only from onStarted on a fresh start. Each recording gets one file.
        MediaStorage storage = new MediaStorage(this);
        File file = null;
        try {
            file = storage.createAudioFile();
        } catch (IOException e) {
            Timber.i(e, "Audio Record Service => Can't create audio file");
        }
        // File creation failure and a null file both end in a failure event.
        if (file == null) {
            Timber.i("Audio Record Service => File missing error");
            notifyFailureAndStop();
            return;
        }
        int sampleRate = AudioUtils.getSampleRate(this, headsetMode);
        WavWriter writer = new WavFileWriter(file.getAbsolutePath(), sampleRate, 1, 16);
        try {
            writer.open();
        } catch (IOException e) {
            Timber.i(e, "Audio Record Service => WAV file writer create error");
            notifyFailureAndStop();
            return;
        }
        // The writer consumes the queue that onData fills, and its callback is this service.
        audioEncoder = new AudioWriter(writer, audioQueue);
        audioEncoder.setCallback(this);
        audioEncoder.startWriting();
    }

    private void registerPhoneStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        // Registered on each startRecording and unregistered only in releaseRecorder.
        this.registerReceiver(phoneStateReceiver, filter);
    }

    private void unregisterScoReceiver() {
        try {
            // Unregistering a receiver that is not registered throws. That happens here when SCO
            // was never requested or the receiver was already removed, and it is only logged.
            unregisterReceiver(scoReceiver);
        } catch (Exception e) {
            Timber.i("Audio Record Service => Ble Sco receiver already unregistered ");
        }
    }

    private void unregisterPhoneStateReceiver() {
        try {
            this.unregisterReceiver(this.phoneStateReceiver);
        } catch (Exception e) {
        }
    }


    private Notification buildNotification() {
        // An ongoing notification with an indeterminate progress bar on the audio recording
        // channel.
        return new NotificationCompat.Builder(this, "com.telteren.audio.recording.channel")
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(1)
                .setCategory("service")
                .setProgress(0, 0, true)
                .setContentTitle("Recording")
                .build();
    }
}
