/*
 * Adapts an engine's audio to the format the platform SynthesisCallback is started with, which is
 * 16-bit mono at NATIVE_SAMPLE_RATE. The calls run in order: beginSynthesis, then the engine's
 * start and audioAvailable calls, then done to drain the resampler, then stopWithError to report
 * and release the downstream callback. audioAvailable passes data through, filtered in place, when
 * it already matches that format at unit volume. Otherwise it converts samples into mOutputBuffer,
 * handing rate changes to the SampleRateConverter with this object as its AudioSink, whose
 * readFloatSample consumes input frames and writeFloatSamples emits output chunks. audioAvailable
 * turns any failed result into mError, after which start and audioAvailable convert the result
 * through abortSynthesis.
 */
package tts.synthesis;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.TextToSpeech;

import audio.filter.BiquadFilter;
import audio.resample.AudioSink;
import audio.resample.SampleRateConverter;

import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 一个实现了 {@link SynthesisCallback} 接口的类，对引擎输出的音频流进行重采样、音量调整和滤波，
 * 然后交给下游的 {@link SynthesisCallback}。
 * <p/>
 * 通过 {@link #beginSynthesis(SynthesisCallback)} 初始化，通过 {@link #stopWithError(int)} 结束。
 * 音频处理的主要入口是 {@link #audioAvailable(byte[], int, int)} 这个方法。
 */
public class ResamplingSynthesisCallback implements SynthesisCallback, AudioSink{

    /** 设备能处理的原生采样率 */
    public static final int NATIVE_SAMPLE_RATE = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);

    /**
     * Built with ratios for 48000 and 8000 Hz, the highest and lowest input rates start accepts.
     * getRatio gives native/input, for example 3.0 when a 16000 Hz engine feeds a 48000 Hz device.
     */
    public final SampleRateConverter mResampler = new SampleRateConverter(true, getRatio(48000), getRatio(8000));
    public final AtomicReference<TtsEngine> mEngineRef = new AtomicReference<>();
    public final AtomicReference<SynthesisCallback> mCallbackRef = new AtomicReference<>();

    /** 输入流的采样率, 音频编码格式, 声道数 */
    public int mSampleRate, mAudioFormat, mChannelCount;
    /**
     * 输入缓冲区和输出缓冲区。处理后的数据写入输出缓冲区，
     * 再以完整的数据块交给 {@link #mCallbackRef} 中的回调
     */
    public byte[] mInputBuffer, mOutputBuffer;

    /** 用于处理输出的 {@link BiquadFilter} 过滤器 */
    public BiquadFilter mFilter;
    /** 输出的音量 */
    public float mVolume;
    /** 是否需要输出刷新 */
    public volatile boolean mNeedsFlush;
    /** 合成是否已经结束 */
    public volatile boolean mFinished;
    /** 是否已发生错误 */
    public volatile boolean mError;
    /** 当前的结果码 */
    public volatile int mResult;
    /** 输入缓冲区的偏移指针 */
    public int mInputOffset;
    /** 输出缓冲区的数据长度 */
    public int mOutputOffset;
    /** 输入缓冲区中剩余的样本数 */
    public int mRemainingLength;
    /** Scales the rate the engine starts its audio at; the engine sets it before each piece. */
    public volatile float resampleRatio = 1.0f;

    public ResamplingSynthesisCallback(){
    }

    public final double getRatio(int sampleRate){
        return (double)(NATIVE_SAMPLE_RATE) / sampleRate;
    }

    /**
     * 完成合成操作，将重采样器中剩余的数据刷出
     */
    @Override
    public synchronized int done(){
        // Set only after resampled input, so pass-through sessions skip the drain. resample is
        // called with flush true until it returns true; the downstream done is left to
        // stopWithError.
        if (mNeedsFlush){
            while (!mResampler.resample(getRatio(mSampleRate), this, true));
            mNeedsFlush = false;
        }
        return mResult;
    }

    /**
     * 停止合成操作并指定error给调用方
     */
    @SuppressLint("InlinedApi")
    public synchronized void stopWithError(int error) {
        // Because of getAndSet(null), a second stop finds no callback and reports nothing again,
        // but still marks the session finished.
        final SynthesisCallback callback = mCallbackRef.getAndSet(null);
        if (callback != null) {
            // Before Lollipop only the code-less error() exists, so every error collapses to it.
            // Later versions prefer the explicit code and fall back to ERROR_SYNTHESIS for an
            // earlier recorded error.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (mError || error != 0) {
                    callback.error();
                }
            } else {
                if (error != 0) {
                    callback.error(error);
                } else if (mError) {
                    callback.error(TextToSpeech.ERROR_SYNTHESIS);
                }
            }
            mResult = callback.done();
        }
        mEngineRef.set(null);
        mFinished = true;
        mInputBuffer = mOutputBuffer = null;
    }

    /**
     * 开启合成运算
     *
     * @param whichCallback 关联的合成 SynthesisCallback
     *
     * @return 如果合成能够开始则返回0, 或返回错误信息
     */
    public synchronized int beginSynthesis(SynthesisCallback whichCallback){
        mNeedsFlush = false;
        mFinished = false;
        mInputOffset = mOutputOffset = mRemainingLength = 0; // 重置所有状态
        mVolume = 1.0f;
        // mError is true when no callback is given (result ERROR) or when its start does not
        // return SUCCESS. The fixed native-rate, 16-bit, mono output is what the pass-through
        // check in audioAvailable matches.
        mError = (mResult = (whichCallback != null) ?
                whichCallback.start(NATIVE_SAMPLE_RATE, AudioFormat.ENCODING_PCM_16BIT, 1) : TextToSpeech.ERROR)!= TextToSpeech.SUCCESS;
        mFilter = null;
        mInputBuffer = null;
        // Sized to the downstream maximum chunk; on error it stays null, and getMaxBufferSize then
        // reports 0.
        mOutputBuffer = mError ? null : new byte[whichCallback.getMaxBufferSize()];

        mCallbackRef.set(whichCallback);
        return mResult;
    }

    /**
     * 在出错或被停止时结束合成并设置结果码
     */
    @SuppressLint("InlinedApi")
    public final void abortSynthesis(){
        // On Lollipop and later, a still-successful result becomes STOPPED and an existing error
        // code is kept; earlier versions always report ERROR.
        mResult = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ?
                TextToSpeech.ERROR : ((mResult == TextToSpeech.SUCCESS) ? TextToSpeech.STOPPED : mResult);
    }

    @Override
    public synchronized int start(int sampleRate, int audioFormat, int channelCount) {
        // An invalid format sets the error but keeps the previous format fields. Every start also
        // clears the filter and the pending flush.
        if (mError) {
            abortSynthesis();
        } else if (channelCount <= 0 || channelCount > 2 || sampleRate < 8000 || sampleRate > 48000
                || (audioFormat != AudioFormat.ENCODING_PCM_16BIT && audioFormat != AudioFormat.ENCODING_PCM_8BIT)) {
            mResult = TextToSpeech.ERROR;
            mError = true;
        } else {
            mSampleRate = sampleRate;
            mAudioFormat = audioFormat;
            mChannelCount = channelCount;
        }
        setFilter(null);
        mNeedsFlush = false;
        return mResult;
    }

    /**
     * 接收合成引擎传入的一组数据，处理后交给调用方。<p/>
     *
     * 引擎数据为 {@link AudioFormat#ENCODING_PCM_16BIT} 或 {@link AudioFormat#ENCODING_PCM_8BIT} 格式的原始pcm数据，
     * 单声道或双声道
     *
     * @param inData 传入数据，引擎数据块
     * @param inOffset 引擎数据块的偏移值
     * @param inLength 数据长度
     *
     * @return {@link TextToSpeech#SUCCESS} 或者错误码
     */
    @Override
    public synchronized int audioAvailable(byte[] inData, int inOffset, int inLength){
        if (mError) {
            abortSynthesis();
        } else if (mSampleRate == NATIVE_SAMPLE_RATE && mAudioFormat == AudioFormat.ENCODING_PCM_16BIT
                && mChannelCount == 1 && mVolume == 1.0f) {
            // The filter rewrites the caller's inData in place, two bytes per sample, before the
            // same array is forwarded.
            if (inLength > 0) {
                final BiquadFilter filter = mFilter;
                if (filter != null) {
                    for (int i = inOffset; i < inOffset + inLength; i += 2) {
                        writeSample(Math.round(32767.0f * filter
                                        .process(toFloatSample(readSample(inData, i)))), inData, i);
                    }
                }
                final SynthesisCallback callback = mCallbackRef.get();
                mResult = (callback != null) ? callback.audioAvailable(inData, inOffset, inLength) : TextToSpeech.ERROR;
            }
        } else {
            mInputBuffer = inData;
            mInputOffset = inOffset;
            // Counts samples, not bytes or frames: 960 bytes of 16-bit stereo give 480 samples,
            // which getRemainingFrames turns into 240 frames.
            mRemainingLength = (mAudioFormat == AudioFormat.ENCODING_PCM_16BIT) ? inLength >> 1 : inLength;

            if (mSampleRate != NATIVE_SAMPLE_RATE) {
                // Repeats while resample returns false and the result stays SUCCESS. mNeedsFlush
                // then tells done to drain what the converter still holds.
                while (mResult == TextToSpeech.SUCCESS && !mResampler.resample(getRatio(mSampleRate), this, false)){
                }
                mNeedsFlush = true;
            } else {
                while (mResult == TextToSpeech.SUCCESS && getRemainingFrames() > 0){
                    // Each output frame takes two bytes, so a 4096-byte buffer carries at most
                    // 2048 frames per chunk.
                    final int samplesToOutput = Math.min(getRemainingFrames(), getMaxBufferSize() / 2);
                    mOutputOffset = 0;
                    for (int out = 0; out < samplesToOutput && !mError; ++out) {
                        int sample = readNextSample();
                        if (mChannelCount > 1) {
                            sample += readNextSample();
                            sample >>= 1;              // average to keep result within 16-bit range
                        }

                        // The volume path goes through writeFloatSample, which applies the filter
                        // itself.
                        if (mVolume != 1.0f) {
                            writeFloatSample(toFloatSample(sample) * mVolume);
                        } else {
                            final BiquadFilter filter = mFilter;
                            sample = (filter != null) ?
                                    Math.round(32767.0f * filter.process(toFloatSample(sample))) : sample;
                            writeSample(sample, mOutputBuffer, mOutputOffset);
                            mOutputOffset += 2;        // because the above method uses byte offsets
                        }
                    }

                    // error() may set mError while the loop runs; the partial chunk is then not
                    // sent, and the result is converted.
                    if (mError) {
                        abortSynthesis();
                        break;
                    }

                    if (mOutputOffset > 0) {
                        final SynthesisCallback callback = mCallbackRef.get();
                        mResult = (callback != null) ? callback.audioAvailable(mOutputBuffer, 0, mOutputOffset) : TextToSpeech.ERROR;
                    }
                }
            }
        }

        // Makes a failed result sticky for later calls.
        if (mResult != TextToSpeech.SUCCESS) {
            mError = true;
        }
        // Dropping the reference makes getRemainingFrames report 0 until the next call supplies
        // data.
        mInputBuffer = null;
        return mResult;
    }

    /** fill the output buffer with one PCM floating-point sample in native byte order */
    public final void writeFloatSample(float sample) {
        final BiquadFilter filter = mFilter;
        if (filter != null) {
            sample = filter.process(sample);
        }
        ResamplingSynthesisCallback.writeSample(Math.round(32767.0f * sample), mOutputBuffer, mOutputOffset);
        mOutputOffset += 2;
    }

    /** 从数组data偏移位置按本机字节序读取一个pcm16位样本 */
    public static int readSample(byte[] data, int offset) {
        int sample;
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            // The low byte is masked to stay unsigned and the high byte keeps its sign, so bytes
            // 0x00,0x80 read little-endian give -32768.
            sample = (int)data[offset++] & 0x000000FF;
            sample |= (int)data[offset++] << 8;
        } else {
            sample = (int)data[offset++] << 8;
            sample |= (int)data[offset++] & 0x000000FF;
        }
        return sample;
    }

    /** 将一个pcm16位样本限幅后按本机字节序写入数组data偏移位置 */
    public static void writeSample(int sample, byte[] buffer, int offset){
        // Clamps to the 16-bit range; for example 40000 is written as 32767.
        if (sample < Short.MIN_VALUE) {
            sample = Short.MIN_VALUE;
        } else if (sample > Short.MAX_VALUE) {
            sample = Short.MAX_VALUE;
        }
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            buffer[offset++] = (byte) (sample & 0xFF);
            buffer[offset] = (byte) ((sample >> 8) & 0xFF);
        } else {
            buffer[offset++] = (byte) ((sample >> 8) & 0xFF);
            buffer[offset] = (byte) (sample & 0xFF);
        }
    }

    /** 转换为浮点采样 */
    public static float toFloatSample(int pcm16BitSample){
        // Divides by 32768, so -32768 maps to -1.0 and 32767 to just under 1.0; writers scale back
        // by 32767 and round.
        return ((float)pcm16BitSample) / (1 << 15);
    }

    /**
     * 读取输入缓冲区的一个样本，作为16位范围内的带符号值，并前进缓冲区指针相应的长度
     * 不会检查缓冲区是否为空
     */
    public final int readNextSample() {
        final int sample;
        if (mAudioFormat != AudioFormat.ENCODING_PCM_16BIT) {
            // 8-bit PCM is unsigned. Subtracting 128 centres it and the shift scales it to 16
            // bits, so 0 becomes -32768 and 255 becomes 32512.
            sample = (((int) mInputBuffer[mInputOffset++] & 0xff) - 128) << 8;
        } else {
            sample = readSample(mInputBuffer, mInputOffset);
            mInputOffset += 2;
        }
        // mRemainingLength counts samples, so each channel of a frame decrements it once.
        --mRemainingLength;
        return sample;
    }

    /** The next input frame as a float sample, channels averaged. */
    @Override
    public final float readFloatSample() {
        int sample = readNextSample();
        if (mChannelCount > 1) {
            sample += readNextSample();
            sample >>= 1;
        }
        return toFloatSample(sample);
    }

    @Override
    public int getMaxBufferSize(){
        final byte[] outputBuffer = mOutputBuffer;
        return outputBuffer != null ? outputBuffer.length : 0;
    }

    /** 返回输入缓冲区中剩余的帧数。 */
    public int getRemainingFrames() {
        // Returns 0 outside audioAvailable, because mInputBuffer is null before the first call and
        // is cleared on exit.
        return mInputBuffer != null ? mRemainingLength / mChannelCount : 0;
    }

    /**
     * 设置这个回调的滤波器
     */
    public void setFilter(BiquadFilter filter) {
        // Null just removes the filter. A non-null filter has its history reset, so samples from
        // earlier processing do not feed into new output.
        if(filter != null){
            filter.x1 = 0;
            filter.x2 = 0;
            filter.y1 = 0;
            filter.y2 = 0;
            filter.state = 0;

            // 计算低架滤波器系数，Q 固定为 1，反馈系数取负
            final int sr = NATIVE_SAMPLE_RATE;
            // Coefficients use the device rate because every filtering path runs on native-rate
            // samples. For example, gainDb 6 gives gainLinear 10^(6/40), about 1.41.
            final double gainLinear = Math.pow(10.0, filter.gainDb / 40.0);
            final double theta = 2.0 * Math.PI * (filter.frequency / sr);
            final double sine = Math.sin(theta);
            final double cosine = Math.cos(theta);
            final double beta = Math.sqrt(gainLinear);
            final double b0 = gainLinear * ((gainLinear + 1.0) - (gainLinear - 1.0) * cosine + beta * sine);
            final double b1 = 2.0 * gainLinear * ((gainLinear - 1.0) - (gainLinear + 1.0) * cosine);
            final double b2 = gainLinear * ((gainLinear + 1.0) - (gainLinear - 1.0) * cosine - beta * sine);
            final double a0 = (gainLinear + 1.0) + (gainLinear - 1.0) * cosine + beta * sine;
            final double a1 = 2.0 * ((gainLinear - 1.0) + (gainLinear + 1.0) * cosine);
            final double a2 = -((gainLinear + 1.0) + (gainLinear - 1.0) * cosine - beta * sine);
            // b0 to b2 are also multiplied by filter.q, and all coefficients are divided by a0,
            // which is itself not stored.
            filter.b0 = b0 * filter.q / a0;
            filter.b1 = b1 * filter.q / a0;
            filter.b2 = filter.q * b2 / a0;
            filter.a1 = a1 / a0;
            filter.a2 = a2 / a0;
        }
        mFilter = filter;
    }

    @Override
    public boolean hasFinished() {
        final SynthesisCallback callback = mCallbackRef.get();
        // Before Lollipop the downstream callback has no hasFinished, so the local mFinished flag
        // is used, as it is once stopWithError has let go of the callback.
        return (callback == null) ? mFinished : ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ?
                mFinished : callback.hasFinished());
    }

    @Override
    public boolean hasStarted() {
        final SynthesisCallback callback = mCallbackRef.get();
        // Before Lollipop the downstream hasStarted is not consulted, so any attached callback
        // counts as started.
        return callback != null && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ||
                callback.hasStarted());
    }

    @Override
    public void error() {
        // Not synchronized: the flag takes effect at the next mError check in start,
        // audioAvailable or writeFloatSamples, which route through abortSynthesis.
        mResult = TextToSpeech.ERROR;
        mError = true;
    }

    @Override
    public void error(int errorCode) {
        mResult = errorCode;
        mError = true;
    }

    public void writeFloatSamples(float[] buffer, int offset, int samples) {
        final SynthesisCallback callback = mCallbackRef.get();
        // Output is sent only while the downstream has started and not finished; before Lollipop
        // this holds until stopWithError sets mFinished.
        boolean callbackReady = (callback != null) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                        !mFinished : callback.hasStarted() && !callback.hasFinished());
        if (callbackReady && mResult == TextToSpeech.SUCCESS && samples > 0) {
            // Each call emits one chunk from offset 0 at two bytes per sample, so samples must not
            // exceed getMaxBufferSize()/2.
            mOutputOffset = 0;
            for (int i = offset; i < offset + samples; ++i) {
                if (mError) {
                    abortSynthesis();
                    return;
                }
                writeFloatSample(buffer[i]);
            }
            mResult = callback.audioAvailable(mOutputBuffer, 0, mOutputOffset);
        }
    }
}
