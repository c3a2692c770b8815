package com.soldanex.soldanex;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Thread that decodes one Ogg Vorbis file through the reader and streams 16-bit PCM to an
 * AudioTrack. run() calls play(), so start it once.
 */
public class TrackPlayer extends Thread {
	// playback state
	private volatile boolean running, paused, fadeIn, fadeOut, looping, notifyOnStop;
	/**
	 * startPosition is in seconds, and a negative value picks a random start. startDelay is
	 * milliseconds slept before decoding.
	 */
	private int startPosition, startDelay, spare;
	private String key;
	private String filePath;
	private String trackName;
	PlayerService service;

	// constructor
	public TrackPlayer(String filePath, PlayerService service, String trackName) {
		spare = 0;
		startDelay = 0;
		notifyOnStop = false;
		this.filePath = filePath;
		this.running = false;
		this.paused = false;
		this.fadeIn = false;
		this.fadeOut = false;
		this.looping = false;
		this.startPosition = 0;
		this.trackName = trackName;
		this.service = service;
	}
	
	/**
	 * Releases the AudioTrack and reader, and may run when either was never created. It calls the
	 * service back only when notifyOnStop is set, then clears the flag so that happens once.
	 */
	private void stopPlayback(){
		// stop audio playback
		if(audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
		SoldanexActivity.notifyCacheUpdate(trackName);
		
		// close the input file after we're through
		if(reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		reader = null;
		if(notifyOnStop == true) {
			// notify the playback service that this track has stopped
			service.stopPlayback(true);
		}
		notifyOnStop = false;
	}
	
	/**
	 * Converts seconds to a sample index using streamInfo.rate, the value decode() also gives
	 * AudioTrack as its rate; 10 s at 44100 gives sample 441000.
	 */
	public int seekSeconds(double time) {
		return this.seekToSample((long)(this.streamInfo.rate * time));
	}

	public int seekToSample(long sample) {
		try {
			// Wraps any sample, negative included, into [0, totalFrames): -5 with 100 frames gives
			// 95. A totalFrames of 0 throws, and the catch turns that into a return of 0.
			long samp = ((sample % totalFrames) + totalFrames) % totalFrames;
			long lastOffset = 0;
			long first = 0;
			long last = reader.getLength() - 1;
			long offset = 0;
			// binary search for the page holding the target sample
			while (last > first) {
				offset = ((last + first) / 2);
				reader.seekTo(offset);
				oggSync.reset();
				if (readNextPage() != 0) return -1;
				if (page.granulepos() - samp > 0) {
					// Bounds move 28 bytes past the probe so the range shrinks every pass.
					// lastOffset keeps the last probe whose page did not pass the target.
					last = offset - 28;
				} else {
					first = offset + 28;
					lastOffset = offset;
				}
			}
			// Re-read the kept page when the search ended on a probe past the target.
			if(lastOffset!=offset)
			{
				reader.seekTo(lastOffset);
				oggSync.reset();
				readNextPage();
			}
			long beginSamp = page.granulepos();
			// samp now counts the samples from the start of that page to the target, which the
			// loop below decodes and drops.
			samp -= beginSamp;
			streamState.reset();
			streamState.pagein(page);
			// Drain every packet of the found page before feeding in the next page.
			while (streamState.packetout(packet) != 0) {
			}
			readNextPage();
			streamState.pagein(page);
			dspState.synthesis_init(streamInfo);
			block.init(dspState);
			int frames;
			// decode and discard samples up to the target position
			while (samp > 0) {
				streamState.packetout(packet);
				if (block.synthesis(packet) == 0) {
					dspState.synthesis_blockin(block);
				}
				frames = dspState.synthesis_pcmout(null, null);
				if ((int) samp < frames) frames = (int) samp;
				dspState.synthesis_read(frames);
				samp -= frames;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns -1 only when a page read fails during the search; every other failure is printed
		// and still returns 0.
		return 0;
	}

	// begin playing
	public void play() {
		// A pause() before or during the start delay sets paused, so the track then stops without
		// decoding. notifyOnStop is set here unless paused, and cleared by pause().
		running = true;
		notifyOnStop = !paused;
		if(startDelay > 0) {
			try {
				Thread.sleep(startDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(paused == false) {
			// load and play the track
			decode();		
		} else {
			// the track was paused before it got started
			stopPlayback();
		}
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	/**
	 * With fade-out on a running track, a fade is installed and decode() stops once it completes.
	 * Otherwise running is cleared and the loop ends at its next check. Either way the service is
	 * not called back.
	 */
	public void pause() {
		paused = true;
		notifyOnStop = false;
		if (running && fadeOut) {
			fader = new VolumeFade(fader, 1, 1f, streamInfo.rate, streamInfo.channels);
		}
		else {
			running = false;
		}
	}

	public void setStartDelay(int delay) {
		startDelay = delay;
	}

	public void setFadeOut(boolean fadeOut) {
		this.fadeOut = fadeOut;
	}

	// input file
	KeyedFileReader reader = null;

	int pcmBufferSize = 4096*2;
	byte[] pcmBuffer = new byte[pcmBufferSize];

	SyncState oggSync = new SyncState();
	StreamState streamState = new StreamState();
	Page page = new Page();
	Packet packet = new Packet();
	Info streamInfo = new Info();
	Comment streamComment = new Comment();
	DspState dspState = new DspState();
	Block block = new Block(dspState);
	long dataStart = 0;
	long totalFrames;
	float duration;
	int bufferIndex;
	int readCount = 0;
	byte[] buffer;
	volatile VolumeFade fader = null;
	AudioTrack audioTrack;

	public void decode() {
		// load the file from the filesystem
		try {
			reader = new KeyedFileReader(filePath, this.key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		oggSync.init();
		if(this.running == false) {
			// didn't actually make it to starting, so clean up and return
			oggSync.clear();
			stopPlayback();
			return;
		}
		bufferIndex = oggSync.buffer(4096);
		buffer = oggSync.data;
		try {
			readCount = reader.readBytes(buffer, bufferIndex, 4096);
		} catch (Exception e) {
			e.printStackTrace();
		}
		oggSync.wrote(readCount);

		if (oggSync.pageout(page) != 1) {
			// Error case.  Must not be Vorbis data
			// if the first read was less than a full frame of data, just give up
			if (readCount < 4096) {
				oggSync.clear();
				stopPlayback();
				return;
			} else {
				// A full first read without a page, like every header failure below, stops this
				// track the same way.
				System.err.println("Input does not appear to be an Ogg bitstream.");
				oggSync.clear();
				stopPlayback();
				return;
			}
		}

		//	Get the serial number and set up the rest of decode.
		//	serialno first; use it to set up a logical stream
		streamState.init(page.serialno());

		// extract the initial header from the first page and verify that the Ogg bitstream is in fact Vorbis data
		this.streamInfo.init();
		streamComment.init();
		if (streamState.pagein(page) < 0) {
			System.err.println("Error reading first page of Ogg bitstream data.");
			oggSync.clear();
			stopPlayback();
			return;
		}

		if (streamState.packetout(packet) != 1) {
			System.err.println("Error reading initial header packet.");
			oggSync.clear();
			stopPlayback();
			return;
		}

		if (this.streamInfo.synthesis_headerin(streamComment, packet) < 0) {
			// error case; not a vorbis header
			System.err.println("This Ogg bitstream does not contain Vorbis audio data.");
			oggSync.clear();
			stopPlayback();
			return;
		}

		// At this point, we're sure we're Vorbis.  We've set up the logical
		// (Ogg) bitstream decoder.  Get the comment and codebook headers and
		// set up the Vorbis decoder
		int i = 0;
		// i counts the two header packets still needed after the first. The outer loop reads 4096
		// more bytes whenever the inner loop breaks for more data.
		while (i < 2 && this.running) {
			while (i < 2 && this.running) {
				// we maintain streaminfo and comments across the entire
				// decode pass
				int result = oggSync.pageout(page);
				if (result == 0) {
					// Need more data
					break;
				}
				if (result == 1) {
					streamState.pagein(page);
					// As soon as we want the next header packet,
					// we need another packet of data so we can
					// discard the page and try again
					// get all 3 headers before discarding page
					while (i < 2 && this.running) {
						result = streamState.packetout(packet);
						if (result == 0) break; // Need more data
						if (result == -1) { // Uh oh; data at some point was corrupted or missing
							// We can't tolerate that in a header.
							System.err.println("Corrupt secondary header.  Exiting.");
							oggSync.clear();
							stopPlayback();
							return;
						}
						this.streamInfo.synthesis_headerin(streamComment, packet);
						i++;
					}
				}
			}
			// no harm in not checking before adding more
			bufferIndex = oggSync.buffer(4096);
			buffer = oggSync.data;
			try {
				readCount = reader.readBytes(buffer, bufferIndex, 4096);
			} catch (Exception e) {
				e.printStackTrace();
				readCount = 0;
			}
			// The reader returns -1 at the end of the file.
			if (readCount < 1 && i < 2) {
				System.err.println("End of file before finding all Vorbis headers!");
				oggSync.clear();
				stopPlayback();
				return;
			}
			oggSync.wrote(readCount);
		}

		// step over the comment entries
		byte[][] ptr = streamComment.user_comments;
		for (int j = 0; j < ptr.length && ptr[j] != null; j++) {
		}

		// remember where the audio data starts, for looping
		try {
			// Taken before seekToEnd moves the reader; looping seeks back to this offset.
			this.dataStart = reader.getPosition() - (oggSync.getBufferOffset() - oggSync.getDataOffset());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		this.seekToEnd();

		// seekToEnd leaves the last page in page, so its granulepos() gives the total that
		// seekToSample wraps by.
		this.duration = (float)this.page.granulepos() / (float)this.streamInfo.rate;
		this.totalFrames = this.page.granulepos();

		int buffbase = this.streamInfo.channels*8192;

		int minsize = AudioTrack.getMinBufferSize(this.streamInfo.rate, this.streamInfo.channels==1?AudioFormat.CHANNEL_OUT_MONO:AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is channels times 8192 bytes, raised to the platform minimum: stereo asks for
		// 16384 unless the minimum is larger.
		int size = buffbase >= minsize?buffbase:minsize;

		// set up the audio player
		this.audioTrack = new AudioTrack(
				AudioManager.STREAM_MUSIC,
				this.streamInfo.rate,
				this.streamInfo.channels==1?AudioFormat.CHANNEL_OUT_MONO:AudioFormat.CHANNEL_OUT_STEREO,
						AudioFormat.ENCODING_PCM_16BIT,
						size,
						AudioTrack.MODE_STREAM);

		String minutes = String.valueOf(TimeUnit.SECONDS.toMinutes((long)this.duration));
		// Whole seconds are shown as m:ss, so 125.7 s shows 2:05.
		String seconds = String.format("%02d", TimeUnit.SECONDS.toSeconds((long)this.duration) - TimeUnit.SECONDS.toMinutes((long)this.duration) * 60);
		SoldanexActivity.showDebugMessage(trackName + " length", minutes + ":" + seconds);
		SoldanexActivity.showDebugMessage(trackName + " frames", String.valueOf(this.totalFrames));
		SoldanexActivity.showDebugMessage(trackName + " type", this.streamInfo.channels==1?"Mono":"Stereo");
		SoldanexActivity.showDebugMessage(trackName + " channels", String.valueOf(this.streamInfo.channels));
		SoldanexActivity.showDebugMessage(trackName + " rate", String.valueOf(this.streamInfo.rate) + "hz");

		// create play buffer
		pcmBufferSize = 4096 / (this.streamInfo.channels); // 4096 16 bit samples total

		dspState.synthesis_init(this.streamInfo);

		block.init(dspState);

		// OK, got and parsed all of the Vorbis headers.. Ready to decode
		// if we don't play more than one logical bitstream
		int eos = 0; // end of stream

		float[][][] _pcm = new float[1][][];
		int[] _index = new int[this.streamInfo.channels];

		// A fade-out that pause() installed while the headers were read is kept.
		if(this.fadeIn && this.fader == null) {
			this.fader = new VolumeFade(null, 0, 1f, this.streamInfo.rate, this.streamInfo.channels);
		}

		// Starts 5 s before the end, or at random within the first duration - 5 s. With under 5 s
		// of audio the negative target wraps through seekToSample.
		if(SoldanexActivity.startAtEnd) {
			this.seekSeconds((int)this.duration - 5);
		} else if (this.startPosition < 0) {
			// random/default if the start position is not given
			this.seekSeconds((int)(Math.random() * (this.duration - 5)));
		} else {
			// a valid start position, so go for it
			this.seekSeconds(this.startPosition);
		}

		int loops = 0;
		// keep playing until we decide to stop (if we only play one bitstream) or the stream ends
		while(this.running) {
			SoldanexActivity.showDebugMessage(trackName + " loops", String.valueOf(loops));

			// if we aren't at the end of file
			while (eos==0 && this.running) {
				// read ahead until we've read in as much as we need
				while (eos==0 && this.running) {
					// check if there is sufficient data in the buffer
					int result = oggSync.pageout(page);
					if (result == 0) {
						// not enough data, need to read more
						break;
					}
					if (result == -1) {
						// Corrupt or missing data in bitstream; continue
						System.err.println("Corrupt or missing data in bitstream; continuing...");
					} else {
						// start processing the open frames
						streamState.pagein(page);
						if(SoldanexActivity.debugMode) {
							long positionSeconds = (long)((float)this.page.granulepos() / (float)this.streamInfo.rate);
							String minutes1 = String.valueOf(TimeUnit.SECONDS.toMinutes(positionSeconds));
							String seconds1 = String.format("%02d", TimeUnit.SECONDS.toSeconds(positionSeconds) - TimeUnit.SECONDS.toMinutes(positionSeconds) * 60);
							SoldanexActivity.showDebugMessage(trackName + " position", minutes1 + ":" + seconds1);
							SoldanexActivity.showDebugMessage(trackName + " frame", String.valueOf(this.page.granulepos()));
						}

						// process all frames in the current page
						optionalBreak:
						while (true) {
							result = streamState.packetout(packet);
							if (result == 0) break; // need more data
							if (result != -1) {
								// decode the packet according to the frame state machine
								if (block.synthesis(packet) == 0) {
									dspState.synthesis_blockin(block);
								}

								int samples;
								while ((samples = dspState.synthesis_pcmout(_pcm, _index)) > 0) {
									float[][] pcm = _pcm[0];

									if(this.fader != null && this.fader.applyFade(pcm, _index, samples)) {
										if(this.fader.getDirection() == 0) {
											// we're done fading in completely, so release the fader
											this.fader = null;
										} else {
											// we're finished fading out completely
											this.fader = null;
											this.running = false;
											// tell the rest of the loop that we've run out of data to quit from everything
											eos = 1;
										}
									}

									// check the minimum available number of samples
									int bout = (samples < pcmBufferSize ? samples : pcmBufferSize);

									// write out the pulse code modulated buffer
									int val;
									// Each write takes at most pcmBufferSize frames, so it fits
									// the 8192-byte pcmBuffer. Channels interleave as
									// little-endian 16-bit: channel c starts at byte 2c and steps
									// 2 * channels bytes per frame. 0.5 becomes 16383, written FF
									// 3F.
									for (int channel = 0; channel < this.streamInfo.channels; channel++) {
										int ptr1 = channel * 2;
										int channelOffset = _index[channel];
										for (int j = 0; j < bout; j++) {
											val = (int)(pcm[channel][channelOffset + j] * 32767.);
											// clamp to the 16 bit range
											if (val > 0x7fff) {
												val = 0x7fff;
											}
											if (val < -0x8000) {
												val = -0x8000;
											}
											if (val < 0) {
												val = val | 0x8000;
											}
											pcmBuffer[ptr1] = (byte)val;
											pcmBuffer[ptr1 + 1] = (byte)(val >>> 8);
											ptr1 += 2 * (this.streamInfo.channels);
										}
									}
									// start the audio track if it isn't playing yet
									// The AudioTrack is started on the first write, so nothing
									// plays until decoded data exists.
									if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
										audioTrack.play();
									}
									audioTrack.write(pcmBuffer, 0, 2 * (this.streamInfo.channels) * bout);

									// update the synthesis buffers read index to mark some # samples read
									dspState.synthesis_read(bout);
									// Checking running after each write lets pause() end playback
									// within one buffer.
									if(!this.running) {
										break optionalBreak;
									}
								}
								if(!this.running) {
									break optionalBreak;
								}
							}	
						}
						// A nonzero page.eos() ends this pass, which then loops back or stops.
						if(page.eos() != 0) {
							eos = 1;
						}
					}
				}
				// no reason to check the eos flag every time, so just go for it
				if(eos==0) {
					bufferIndex = oggSync.buffer(4096);
					buffer = oggSync.data;
					try {
						readCount = reader.readBytes(buffer, bufferIndex, 4096);
					} catch (Exception e) {
						e.printStackTrace();
						readCount = 0;
					}
					// A read of zero or fewer bytes, or a failed read, ends the pass the same way.
					if (readCount < 1) {
						eos = 1;
					} else {
						oggSync.wrote(readCount);
					}
				}
			} // end of eos loop

			// wrap back to beginning of track
			if(this.looping && this.running) {
				// Looping rewinds to dataStart and resets every layer so decoding resumes at the
				// first audio page; the headers are not read again.
				eos = 0;
				try {
					reader.seekTo(this.dataStart);
					// clean slate for the sync and stream layers
					oggSync.reset();
					streamState.reset();
					dspState.synthesis_init(this.streamInfo);
					block.init(dspState);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loops++;
			} else {
				// quit playing if we got here, no chance of looping
				this.running = false;
			}
		}
		// clean up this page and all its decoders
		oggSync.clear();
		stopPlayback();
}

	public void setLooping(boolean loop) {
		this.looping = loop;
	}

	/**
	 * Returns -1 when a read returns no bytes before a page is complete, else 0. Read exceptions
	 * are printed and also return 0.
	 */
	int readNextPage(){
		try {
			while (oggSync.pageout(page) != 1) {
				bufferIndex = oggSync.buffer(4096);
				buffer = oggSync.data;
				readCount = reader.readBytes(buffer, bufferIndex, 4096);
				if (readCount <= 0)
					break;
				oggSync.wrote(readCount);
			}
			if (readCount <= 0)
				return -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Steps back 4096 bytes at a time until a page can be read, then reads forward so page ends as
	 * the last page of the file.
	 */
	void seekToEnd() {
		try {
			long pos = reader.getLength();
			do {
				pos -= 4096;
				reader.seekTo(pos);
				oggSync.reset();
			} while(this.readNextPage()==-1);
			while (this.readNextPage()==0)
				;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		this.play();
	}
}
