/*
 * Plays asset sound files with one MediaPlayer per sound and tracks every started player in a
 * shared set, locking on that set for each change. playSound rejects empty names, and
 * playSoundMediaPlayer builds, prepares, starts and registers the player; a completion listener
 * stops, releases and unregisters it when it ends. The static stopAll, pauseAll and resumeAll act
 * on the most recently constructed instance. handleSoundCommand turns an integer into a command by
 * enum ordinal and routes it to muting, background music or effects.
 */
package com.almetra.ampers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.HashSet;

public class Audio {
	
	private boolean muted = false; 
	private MediaPlayer backgroundAudio = null;
	
	private HashSet<MediaPlayer> mediaPlayers;

	MediaPlayer playSoundMediaPlayer(String filename, int priority, boolean loop) {
		MediaPlayer mp = null;
		try {
			
			mp= new MediaPlayer();				

			// The asset is read as a slice of the package file, so the start offset and length are
			// needed along with the descriptor.
			AssetFileDescriptor afd = context.getAssets().openFd(filename);
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setLooping(loop); 
			// prepare blocks until the player is ready, and it has to finish before start can be
			// called.
			mp.prepare();
            
			mp.start();

			// The completion listener and the static controls use the same set, so each change is
			// made under its lock.
			synchronized (mediaPlayers) {
				mediaPlayers.add(mp);
			}

			// A looping player never completes, so it stays in the set until stopAll or
			// stopBackgroundMusic removes it.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
				public void onCompletion(MediaPlayer _mp) {
                	stopMediaPlayer(_mp);
				}
			});
			
		} catch (Exception ex) {
        	// Any failure releases the partly built player and returns null.
        	android.util.Log.e("Gumball", "Failed to load sound!", ex);
        	if (mp != null) {
        		mp.release();
        	}
        	mp = null;
        }      
		return mp;
	}

	
	
	/**
	 * Stop and release are guarded separately, so a player in the wrong state for stop is still
	 * released and removed.
	 */
	private void stopMediaPlayer(MediaPlayer mp) {
		synchronized (mediaPlayers) {
			try {
				mp.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				mp.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			mediaPlayers.remove(mp);
		}
	}

	private void stopAllMediaPlayers() {
		synchronized (mediaPlayers) {
			// Entries are cleared after the loop, not removed inside it, because removing from a
			// HashSet while iterating it would throw.
			for (MediaPlayer mp : mediaPlayers) {
				try {
					mp.stop();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					mp.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			mediaPlayers.clear();
		}
	}

	private void pauseAllMediaPlayers() {
		synchronized (mediaPlayers) {
			// Paused players stay in the set so that resumeAllMediaPlayers can start them again.
			for (MediaPlayer mp : mediaPlayers) {
				try {
					mp.pause();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}		
	}

	private void resumeAllMediaPlayers() {
		synchronized (mediaPlayers) {
			for (MediaPlayer mp : mediaPlayers) {
				try {
					mp.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}	


	public MediaPlayer playSound(String filename, int priority, boolean loop) {
		// Null or empty names return null before any MediaPlayer is created.
		if (filename == null || filename.length() == 0) {
        	return null;
        }
        
        android.util.Log.i("Gumball", "Playing sound: " + filename);
        
        return playSoundMediaPlayer(filename, priority, loop);
	}
	
	/**
	 * Does nothing until a constructor has set instance.
	 */
	public static void stopAll() {
		if (Audio.instance != null) {
			Audio.instance.stopAllMediaPlayers();
		}
	}
	
	public static void pauseAll() {
		if (Audio.instance != null) {
			Audio.instance.pauseAllMediaPlayers();
		}
	}
	
	public static void resumeAll() {
		if (Audio.instance != null) {
			Audio.instance.resumeAllMediaPlayers();
		}
	}	

	private Context context;
	
	private static Audio instance = null;
	
	public Audio(Context context) {
		this.mediaPlayers = new HashSet<MediaPlayer>();
		this.context = context;
		// A later construction replaces the instance that the static methods act on.
		Audio.instance = this;
	}
	
	public void playSoundEffect(String sound) {
		if (!muted) {
			playSound(sound, 0, false);
		}
	}

	
	public void playBackgroundMusic(String sound) {
		if (!muted) {
			// Stops every tracked player, effects included, before starting the looping track.
			// backgroundAudio is null if loading fails.
			stopAll();
			backgroundAudio = playSound(sound, 1, true);
		}
	}

	public void stopBackgroundMusic() {
		if (backgroundAudio != null) {
			try {
				backgroundAudio.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				backgroundAudio.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			synchronized (mediaPlayers) {
				mediaPlayers.remove(backgroundAudio);
			}
			backgroundAudio = null;
		}		
	}
	
	public void setMute(boolean on) {
		android.util.Log.d("Gumball", "Mute: " + on);
		
		muted = on;
				
		// Unmuting restarts nothing. MUTE_OFF plays music only when it is given a file name.
		if (on) {
			stopAll();			
		}
	}
	
	public void toggleMute() {
		setMute(!muted);
	}

	/**
	 * Command integers are ordinals: MUTE_ON 0, MUTE_OFF 1, MUTE_TOGGLE 2, BACKGROUND 3, SFX 4,
	 * BACKGROUND_OFF 5. Reordering the enum changes what each number means.
	 */
	private enum SoundCommand{ MUTE_ON, MUTE_OFF, MUTE_TOGGLE, BACKGROUND, SFX, BACKGROUND_OFF };
		
	public void handleSoundCommand(int command, String data) {
		android.util.Log.i("Gumball", "Sound command: " + command + ", " + data);
		
		try {					
			// Values such as -1 or 6 are logged and ignored.
			if (command < 0 || command >= SoundCommand.values().length) {				
				android.util.Log.e("Gumball", "Unknown sound command: " + command);
			} else {				
				switch (SoundCommand.values()[command]) {
					case MUTE_ON : {
						setMute(true);
						break;
					}
					
					// A name ending in "caf" has those three characters replaced, so "theme.caf"
					// plays "theme.mp3".
					case MUTE_OFF : {
						setMute(false);
						
						// play music if there is filename
						if (data != null && data.length()!= 0)
							playBackgroundMusic((data.endsWith("caf") ? data.substring(0, data.length() - 3) + "mp3" : data));
						break;
					}
					
					// Music starts only if the toggle leaves sound unmuted.
					case MUTE_TOGGLE : {
						toggleMute();
						
						// play music if there is filename
						if (!muted && data != null && data.length()!= 0)
							playBackgroundMusic((data.endsWith("caf") ? data.substring(0, data.length() - 3) + "mp3" : data));
						break;
					}
					
					case BACKGROUND : {
						if (data != null && data.length()!= 0)
							playBackgroundMusic((data.endsWith("caf") ? data.substring(0, data.length() - 3) + "mp3" : data));
						break;
					}
					
					case BACKGROUND_OFF : {
						stopBackgroundMusic();
						break;
					}					
					
					case SFX : {				
						if (data != null && data.length()!= 0)
							playSoundEffect((data.endsWith("caf") ? data.substring(0, data.length() - 3) + "mp3" : data));
						
						break;
					}
				}
				
			}
		} catch (Exception ex) {
			// Every exception is logged here, so none leaves handleSoundCommand.
			android.util.Log.e("Gumball", "Error in sound code.", ex);
		}
	} 	
}
