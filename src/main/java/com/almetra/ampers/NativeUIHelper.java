/*
 * Turns requests from the native game engine into Android widgets, dialogs, intents and social
 * sharing, and sends the user's answers back through the GL view. handleUICommand takes an opcode
 * and a little-endian byte payload, decodes it on the calling thread and moves widget work onto
 * the UI thread with runOnUiThread, while HTTP requests are queued on the view with addRunnable.
 * Answers go back through view.jniNativeEvent with GEC_NATIVE_UI, an opcode and a little-endian
 * payload. Text and date replies stage that payload in the shared fields eventType, eventParam and
 * nativeArray first. Text fields and sliders carry an Integer tag, so later requests find them
 * again on the content view. Twitter posts go through SocialAuth, and Facebook posts go through
 * the Facebook SDK, where pendingAction holds a status post back until login succeeds.
 */
package com.almetra.ampers;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.almetra.rugbygame.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class NativeUIHelper {

	    	/**
	    	 * The activity used for posting to the UI thread, finding views by tag, building
	    	 * dialogs and starting intents.
	    	 */
	    	private AmpersActivity context;
	    	/**
	    	 * Takes every reply to native code through jniNativeEvent, runs the queued HTTP
	    	 * runnables, and gives the visible display frame used for keyboard detection.
	    	 */
	    	private AmpersGLView view;
	    	private String AMPERS = "AMPERS";
	    	/**
	    	 * Static, so these lists are shared by all instances and keep every EditText made by
	    	 * initEditText and every SeekBar made by initSlider for the life of the process;
	    	 * lookups here go by tag, not through these lists.
	    	 */
	    	private static List<EditText> views = new ArrayList<EditText>();
	    	private static List<SeekBar> viewsSb = new ArrayList<SeekBar>();
	    	private SocialAuthAdapter m_adapter;
	    	/**
	    	 * Set before Twitter authorization and cleared in ResponseListener.onComplete once
	    	 * posted; for Facebook it becomes the link description in postStatusUpdate, next to
	    	 * m_shareUrl.
	    	 */
	    	private String m_shareMessage;
	    	private String m_shareUrl;
	    	
	    	/**
	    	 * Only null-checked in showTextInput and handed to initEditText, whose parameter of
	    	 * the same name takes every assignment made there.
	    	 */
	    	private EditText et;
	    	/**
	    	 * Set by the global layout listener in initEditText when the visible frame has shrunk
	    	 * by more than 128 pixels.
	    	 */
	    	boolean keyboardVisible = false;
	    	private SeekBar sb;
	    	/**
	    	 * Set on the UI thread each time a picker opens, so the set-listeners can dismiss the
	    	 * dialog that fired them.
	    	 */
	    	TimePickerDialog tpd;
	    	DatePickerDialog dpd;
	    	/**
	    	 * Scratch reply slots shared by the text, date and time paths; each path overwrites
	    	 * all three and then posts a runnable that reads them.
	    	 */
	    	int eventType;
	    	int eventParam;
	    	byte[] nativeArray;
	    	ProgressDialog pd;
	    	Dialog dialog;
	    	ProgressDialog progressBar ;
	    	private ProfileTracker profileTracker;
	    	
    		/**
    		 * The yyyy-MM-dd text saved by dateSetListener so the time listener can join it with
    		 * the chosen time.
    		 */
    		String dateText ;
    		long secondsSince1970;
    		/**
    		 * True when a date pick must be followed by a time pick; timeSetListener's runnable
    		 * resets it to false after sending.
    		 */
    		boolean needTime = false;
	    	/**
	    	 * Visible display frame captured in the constructor, used as the no-keyboard baseline
	    	 * height.
	    	 */
	    	Rect frame;
	    
	    	/**
	    	 * Tag of the most recent text input or slider request.
	    	 */
	    	int currentTag;
	    	/**
	    	 * Last visibility flag passed to hideEditText, kept even when the flag is neither 0
	    	 * nor 1.
	    	 */
	    	int hidden=0;
	    	/**
	    	 * Gates endEditText's reply: onEditorAction sets it true just before endEditText, and
	    	 * hideEditText clears it.
	    	 */
	    	boolean notifyApp = false;
	    	/**
	    	 * Soft keyboard state as 0 or 1, as set by the show, hide and toggle helpers.
	    	 */
	    	int keyboard = 0;
	    	boolean inFocus = false;
	    	/**
	    	 * Bit masks tested against the style word of a text input request.
	    	 */
	    	int TEXT_PASSWORD = 32;
	    	int TEXT_PLACEHOLDER = 64;
	    	private CallbackManager callbackManager;
			private ShareDialog shareDialog;
			/**
			 * Permission that hasPublishPermission looks for in the current access token.
			 */
			private static final String PERMISSION = "publish_actions";
	    	public NativeUIHelper(AmpersActivity context, AmpersGLView view) {
	    		
	    		
	    		this.context = context;
	    		this.view = view;
	    		// Taken once here, so keyboard detection compares against the window as it was
	    		// when this helper was built.
	    		frame = new Rect();
	    		this.view.getWindowVisibleDisplayFrame(frame);	
	    		
	    		{
	    // socialauth begin
		    		{
			    		m_shareMessage = null;
			    		// Its ResponseListener posts m_shareMessage after Twitter authorization
			    		// completes.
			    		m_adapter = new SocialAuthAdapter(new ResponseListener());
			    	}
	    // socialauth end
	    
	    // facebook begin
		    		{
				        // SDK initialization comes before the callback manager, login manager and
				        // share dialog below are set up.
				        FacebookSdk.sdkInitialize(context);
				        callbackManager = CallbackManager.Factory.create();
				        // Login results come back through callbackManager; success runs whatever
				        // action was waiting.
				        LoginManager.getInstance().registerCallback(callbackManager,
				                new FacebookCallback<LoginResult>() {
				                    @Override
				                    public void onSuccess(LoginResult loginResult) {
				                        // Runs a deferred status update left in pendingAction by
				                        // postStatusUpdate.
				                        handlePendingAction();
				                        updateUI();
				                    }

				                    @Override
				                    public void onCancel() {
				                        // The permission alert shows only when an action was
				                        // waiting, and the action is then dropped.
				                        if (pendingAction != PendingAction.NONE) {
				                            showAlert();
				                            pendingAction = PendingAction.NONE;
				                        }
				                        updateUI();
				                    }

				                    @Override
				                    public void onError(FacebookException exception) {
				                        // Only authorization failures during a waiting action
				                        // raise the alert; other errors just refresh.
				                        if (pendingAction != PendingAction.NONE
				                                && exception instanceof FacebookAuthorizationException) {
				                                showAlert();
				                                pendingAction = PendingAction.NONE;
				                        }
				                        updateUI();
				                    }

				                    private void showAlert() {
				                        new AlertDialog.Builder(context)
				                                .setTitle(R.string.cancelled)
				                                .setMessage(R.string.permission_not_granted)
				                                .setPositiveButton(R.string.ok, null)
				                                .show();
				                    }
				                });

				        // Shares the same callbackManager as login, and reports outcomes through
				        // shareCallback.
				        shareDialog = new ShareDialog(context);
				        shareDialog.registerCallback(
				                callbackManager,
				                shareCallback);
				        
			    	}
	    		}
	    // facebook end
	    	

	}

	    	
	    	
			/**
			 * Builds a link post from m_shareMessage and m_shareUrl, then shares it through the
			 * dialog, through ShareApi when a profile and publish permission exist, or else stores
			 * it as pending until login.
			 */
			private void postStatusUpdate() {
	    		Profile profile = Profile.getCurrentProfile();
	    		ShareLinkContent linkContent = new ShareLinkContent.Builder()
	                    .setContentTitle("")
	                    .setContentDescription(m_shareMessage)
	                    .setContentUrl(Uri.parse(m_shareUrl))
	                    .build();
	            // canPresentShareDialog starts true and nothing here assigns it, so this branch is
	            // the one taken.
	            if (canPresentShareDialog) {
	                shareDialog.show(linkContent);
	            } else if (profile != null && hasPublishPermission()) {
	                ShareApi.share(linkContent, shareCallback);
	            } else {
	                // handlePendingAction picks this up when the login callback's onSuccess fires.
	                pendingAction = PendingAction.POST_STATUS_UPDATE;
	            }
	    	}
			
			private enum PendingAction {
		        NONE,
		        POST_PHOTO,
		        POST_STATUS_UPDATE
		    }
			private final String PENDING_ACTION_BUNDLE_KEY = "com.example.hellofacebook:PendingAction";
			private PendingAction pendingAction = PendingAction.NONE;
			private boolean canPresentShareDialog = true;
			/**
			 * True only with a current token whose granted permissions include publish_actions.
			 */
			private boolean hasPublishPermission() {
		        AccessToken accessToken = AccessToken.getCurrentAccessToken();
		        return accessToken != null && accessToken.getPermissions().contains(PERMISSION);
		    }
			/**
			 * Logs cancel and error, shows errors in a dialog, and shows a success dialog only
			 * when the result carries a post id.
			 */
			private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		        @Override
		        public void onCancel() {
		            Log.d("HelloFacebook", "Canceled");
		        }

		        @Override
		        public void onError(FacebookException error) {
		            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
		            String title = context.getString(R.string.error);
		            String alertMessage = error.getMessage();
		            showResult(title, alertMessage);
		        }

		        @Override
		        public void onSuccess(Sharer.Result result) {
		            Log.d("HelloFacebook", "Success!");
		            if (result.getPostId() != null) {
		                String title = context.getString(R.string.success);
		                String id = result.getPostId();
		                String alertMessage = context.getString(R.string.successfully_posted_post, id);
		                showResult(title, alertMessage);
		            }
		        }

		        private void showResult(String title, String alertMessage) {
		            new AlertDialog.Builder(context)
		                    .setTitle(title)
		                    .setMessage(alertMessage)
		                    .setPositiveButton(R.string.ok, null)
		                    .show();
		        }
		    };
			
		    /**
		     * Runs the action at once when a token exists or when allowNoToken is true; otherwise
		     * nothing is stored or run.
		     */
		    private void performPublish(PendingAction action, boolean allowNoToken) {
		        AccessToken accessToken = AccessToken.getCurrentAccessToken();
		        if (accessToken != null || allowNoToken) {
		            pendingAction = action;
		            handlePendingAction();
		        }
		    }
		    private void handlePendingAction() {
		        PendingAction previouslyPendingAction = pendingAction;
		        // These actions may re-set pendingAction if they are still pending, but we assume they
		        // will succeed.
		        pendingAction = PendingAction.NONE;

		        // NONE and POST_PHOTO fall through with no work; only POST_STATUS_UPDATE acts.
		        switch (previouslyPendingAction) {
		            case NONE:
		                break;
		            case POST_PHOTO:
		                break;
		            case POST_STATUS_UPDATE:
		                postStatusUpdate();
		                break;
		        }
		    }
		    private void onClickPostStatusUpdate() {
		        // canPresentShareDialog is passed as allowNoToken, so the post is tried even
		        // before login.
		        performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog);
		    }
			private void updateUI() 
			{
		        boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
			}
			
			
	    	 /**
	    	  * Decodes each opcode's payload on the calling thread and posts the UI work; every
	    	  * multi-byte field is little-endian, and an unknown opcode is only logged.
	    	  */
	    	 public void handleUICommand(GameEvents.NativeUIOpCode opCode, byte[] data) throws IllegalStateException, IOException {	
	         	Log.i(AMPERS, "NativeUIHelper > handleUICommand ");
	     	
	         	switch (opCode) {
	    				case NUIOC_SHOW_TEXT:
	    					Log.i(AMPERS, "NativeUIHelper > handleUICommand > showing text"); 
	    					break;
	    				case NUIOC_DATE_PICKER:				
	    					Log.i(AMPERS, "NativeUIHelper > handleUICommand > showing date picker");	
	    					// Date then time: dateSetListener sees needTime and opens the time
	    					// picker before replying.
	    					needTime = true;
	    					showDatePicker(data);																				
	    					break;
	    				case NUIOC_DATE_PICKERWIDTHBACK:				
		    				Log.i(AMPERS, "NativeUIHelper > handleUICommand > showing date picker");	
		    				// Date only: the date reply goes out straight from dateSetListener.
		    				needTime = false;
	    					showDatePicker(data);																					
	    					break;
	    				case NUIOC_TIME_PICKER:		    					
	    					// Cleared so timeSetListener sends the plain HH:mm:ss reply rather
	    					// than a date-and-time one.
	    					needTime = false;
	    					showTimePicker(data);	    					
	    					break;
	    				case NUIOC_NUMBER_PICKER:	    					
	    					Log.i(AMPERS, "NativeUIHelper > HandleUICommand > showing number picker"); 
	    					showNumberPicker(data);	    					
	    					break;
	    				case NUIOC_TEXT_INPUT:					
	    					showTextInput(data);	    					
	    					break;
		    			case NUIOC_TEXT_INPUT_UPDATE:					
		    				updateEditList(data);	    					
		    				break;
		    				
	    				case NUIOC_SHOW_IMAGE_PICKER:
	    					Log.i(AMPERS, "NativeUIHelper > HandleUICommand > showing image picker"); 
	    					showImagePicker();	    					
	    					break;
	    				case NUIOC_SHOW_IMAGE_PICKER_CAMERA:
	    					Log.i(AMPERS, "NativeUIHelper > HandleUICommand > showing camera"); 
	    					showCamera();
	    					break;
	    					
	    				case NUIOC_ADD_SLIDER:	    					
	    					showSlider(data);	    					
	    					break;
	    				case NUIOC_SHARED_APPLICATION_WEBSITE: 	
	    					launchWebsite (data);	    					
	    					break;
	    					
	    					
	    				case NUIOC_SHARED_APPLICATION_TWITTER:
	    					{
	    						// Drops the last byte, the string's terminator, so the payload
	    						// must hold at least one byte.
	    						String text = new String (data,0,data.length-1);
	    						Log.i(AMPERS, "NativeUIHelper > HandleUICommand > twitter ");
	    						Log.i(AMPERS, "NativeUIHelper > HandleUICommand > twitter "+text);
    						
	    						m_shareMessage = text;
	    						// Only starts authorization; the message is posted later by
	    						// ResponseListener.onComplete.
	    						m_adapter.authorize(context, SocialAuthAdapter.Provider.TWITTER);
	    					}	    					
	    					break;
	    				case NUIOC_SHARED_APPLICATION_FACEBOOK:
	    					{
	    						// Payload is two zero-terminated strings, text then URL; each byte
	    						// becomes one char with no charset decoding, and a missing
	    						// terminator ends in BufferUnderflowException.
	    						ByteBuffer b = ByteBuffer.wrap(data);
	    						b.order(ByteOrder.LITTLE_ENDIAN);	    		
	    		    			{
	    			    			char c;
	    			    			String s = new String();
	    			    			do {
	    			    				c = (char)b.get();
	    			    				if (c!='\0')
	    			    					s+=c;							    				
	    			    			} while (c != '\0');
	    			    			String text = s;			    			
	    			    			s = new String();
	    			    			do {
	    			    				c = (char)b.get();
	    			    				if (c!='\0')
	    			    					s+=c;							    				
	    			    			} while (c != '\0');
	    			    			String url = s;	    			    		
	    			    			Log.i(AMPERS, "NativeUIHelper > HandleUICommand > facebook ");
		    						Log.i(AMPERS, "NativeUIHelper > HandleUICommand > facebook "+text+" "+url);
	    			    			m_shareMessage = text;
	    			    			m_shareUrl = url;
	    			    			// Sends the post through performPublish with the URL and
	    			    			// message set just above.
	    			    			onClickPostStatusUpdate();
		    					}
	    					}	    					
	    					break;
	    				case NUIOC_SHARED_OPEN_PLAYSTORE:
	    					openPlayStore();
	    					break;
	    				case NUIOC_ALERT_MESSAGE:
	    					showAlertDialog(data);
	    					break;
	    					
	    					
	    					
	    				case NUIOC_POST :
	    					{
	    						Log.i(AMPERS, "NativeUIHelper > HandleUICommand > Http Post");
	    						// Final copy so the anonymous runnable can capture the payload.
	    						final byte[] fdata = data;
	     						// Queued on the view instead of run here; each request builds its
	     						// own httpPost.
	     						view.addRunnable(new Runnable() {
	    							public void run() {
	    								httpPost p = new httpPost(context,view);
	    								try {
											p.postData(fdata);
										} catch (UnsupportedEncodingException e) {																					
											e.printStackTrace();
										} 
	    							}
	                            });
	    					}	    					
	    					break;	    				
	    				case NUIOC_SOAP_POST :
	    					{
	    						Log.i(AMPERS, "NativeUIHelper > HandleUICommand > Http Soap");
	    						final byte[] fdata = data;
	     						view.addRunnable(new Runnable() {
	    							public void run() {
	    								httpPost p = new httpPost(context,view);
	    									try {
												p.postSoap(fdata);
											} catch (UnsupportedEncodingException e) {																					
												e.printStackTrace();
											} catch (IllegalStateException e) {												
												e.printStackTrace();
											} catch (IOException e) {								
												e.printStackTrace();
											}
	    							}
	                            });
	    					}	    					
	    					break;
	    					
	    				case NUIOC_START_ACTIVITY :
	    					// Pairs with NUIOC_END_ACTIVITY, which dismisses the dialog this
	    					// creates.
	    					startSpinner();
	    					break;
	    				case NUIOC_END_ACTIVITY :
	    					stopSpinner();
	    					break;
	    					
	    				case NUIOC_ROTATE:
	    					setOrientationRotate();
	    					break;
	    				case NUIOC_POTRAIT:
	    					setOrientationPotrait();
	    					break;
	    					
	    				case NUIOC_DISMISS_TEXT_INPUT:
	    					dismissTextInput(data);
	    					break;
	    				case NUIOC_ENABLE_TEXT_INPUT:
	    					enableTextInput(data);
	    					break;
	    				default:
	    					Log.e(AMPERS, "ERROR: NativeUIHelper > HandleUICommand > Unknown Code "+opCode);
	    					break;
	    	}
	    }
		
	    	/**
	    	 * Each byte up to the first zero becomes one char of the result; the zero is dropped,
	    	 * and an array without one ends in BufferUnderflowException.
	    	 */
	    	private String readCStr(byte[] _data, int _offset)
	    	{
	    		ByteBuffer b = ByteBuffer.wrap(_data);
	    		b.order(ByteOrder.LITTLE_ENDIAN);
	    		char c;	    			
				String s = new String();	    		
	    			do {
	    				c = (char)b.get();
	    								    				
	    				if (c!='\0')
	    					s+=c;							    				
	    			} while (c != '\0');
	    		return s;
	    	}
	    	/**
	    	 * Payload is four ints (title, message, ok and cancel lengths) followed by the four
	    	 * strings' bytes in that order; lengths 5, 11, 2 and 6 give a 16-byte header plus 24
	    	 * bytes.
	    	 */
	    	public void showAlertDialog(byte[] data)
	    	{
	    		ByteBuffer b = ByteBuffer.wrap(data);
	    		b.order(ByteOrder.LITTLE_ENDIAN);	    		
	    		int titleLength = b.getInt();
	    		int messageLength = b.getInt();
	    		int okLength = b.getInt();
	    		int cancelLength = b.getInt();
	    		
    			byte [] titleBytes = new byte[titleLength];
    			byte [] messageBytes = new byte[messageLength];
    			byte [] noBytes = new byte[cancelLength];
    			byte [] okBytes = new byte[okLength];
    			b.get(titleBytes, 0, titleLength);
    			b.get(messageBytes, 0, messageLength );
    			b.get(okBytes, 0, okLength);
    			b.get(noBytes, 0,  cancelLength);
    			// Bytes are decoded with the platform default charset.
    			final String title = new String(titleBytes);
    			final String message = new String(messageBytes);
    			final String okText = new String(okBytes);
    			final String noText = new String(noBytes);
    			context.runOnUiThread(new Runnable() {
					@Override
					public void run() {					
		    			AlertDialog.Builder d = new AlertDialog.Builder(context)
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton(okText, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int id) {
				                	
					    			// Confirming replies with a single int 1 under
					    			// NUIOC_ALERT_MESSAGE.
					    			ByteBuffer b = ByteBuffer.allocate(4);
	
					                b.order(ByteOrder.LITTLE_ENDIAN);
					                b.putInt(1);
					                dialog.dismiss();
		    						view.jniNativeEvent(GameEvents.GameEventCode.GEC_NATIVE_UI.ordinal(), GameEvents.NativeUIOpCode.NUIOC_ALERT_MESSAGE.ordinal(),b.array());
				                }
				            }).setNegativeButton(noText, new DialogInterface.OnClickListener() {
				                // Cancel only closes the dialog; native code hears nothing.
				                public void onClick(DialogInterface dialog, int id) {
				                	dialog.dismiss();
				                }
				            });
				            d.show();
					}});	    	
	    	}
	    	
		    
		   
			
			/**
			 * Payload is two ints, the field's tag and a visibility flag, applied on the UI
			 * thread.
			 */
			public void updateEditList(byte[] data){
				ByteBuffer b = ByteBuffer.wrap(data);
	    		b.order(ByteOrder.LITTLE_ENDIAN);
	    		final int tag = b.getInt();
	    		final int flag = b.getInt();
	    		context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideEditText(tag,flag);											
					}
	            });				
	    	}
			/**
			 * Flag 0 shows a hidden field and flag 1 hides a shown one; any other flag, or a tag
			 * with no view, changes nothing.
			 */
			public void hideEditText(int tag, int flag)
			{
				this.hidden = flag;
				View v = context.findViewById (android.R.id.content);			
			    if (v != null){
				   EditText et = ((EditText)v.findViewWithTag(tag));
				   if (et != null) {
				    	boolean b = et.isShown();
				    	// Cleared so a later editor action is the only thing that can re-arm the
				    	// text reply.
				    	this.notifyApp = false;
				    	if (flag == 0 && b == false)
				    		et.setVisibility(View.VISIBLE);
				    	else if (flag == 1 &&b == true)
				    		et.setVisibility(View.INVISIBLE);
				   }
				} 	
			}
			public void hideTheKeyboard(Context context, EditText editText) { 
				{
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 
					// The field's window token names the window whose keyboard is closed.
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
				keyboard = 0;
			}
			
			public void showTheKeyboard(Context context, EditText editText) { 
				InputMethodManager imm = (InputMethodManager)context.getSystemService( Context.INPUT_METHOD_SERVICE ); 
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				keyboard = 1;
			}
			
			public void showTheKeyboardWhenQWERTY(Context context, EditText editText) { 
				InputMethodManager imm = (InputMethodManager)context.getSystemService( Context.INPUT_METHOD_SERVICE ); 
	            // Toggles rather than shows, so the keyboard counter flips between 0 and 1 to
	            // follow it.
	            imm.toggleSoftInput(0, 0);
				keyboard =(keyboard==0)?1:0;
			}

		    
			/**
			 * Payload is the field's tag; the first lookup on the calling thread decides whether
			 * anything is posted, and the UI thread looks again before hiding the field and
			 * keyboard.
			 */
			public void dismissTextInput (final byte[] data)
			{
				ByteBuffer b = ByteBuffer.wrap(data);
	    		b.order(ByteOrder.LITTLE_ENDIAN);
	    		final int tag = b.getInt();
				View v = context.findViewById (android.R.id.content);
				// The int is boxed to Integer, which matches the Integer tag set in initEditText
				// through equals.
				EditText et = ((EditText)v.findViewWithTag (tag));
				if (et != null)
				{
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							View v = context.findViewById (android.R.id.content);
							EditText et = ((EditText)v.findViewWithTag (tag));
							if (et != null) {
								et.setVisibility(View.INVISIBLE);
								hideTheKeyboard(context,et);
							}
						}});
				}
			}
			/**
			 * Same double lookup as dismissTextInput, but it only makes the field visible and
			 * leaves the keyboard alone.
			 */
			public void enableTextInput (final byte[] data)
			{
				ByteBuffer b = ByteBuffer.wrap(data);
	    		b.order(ByteOrder.LITTLE_ENDIAN);
	    		final int tag = b.getInt();
				View v = context.findViewById (android.R.id.content);
				EditText et = ((EditText)v.findViewWithTag (tag));
				if (et != null)
				{
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							View v = context.findViewById (android.R.id.content);
							EditText et = ((EditText)v.findViewWithTag (tag));					
							if (et != null) {
								et.setVisibility(View.VISIBLE);
							}
						}});
				}
			}
			
	    	/**
	    	 * Reuses a field already carrying this tag, or else builds a new single-line field
	    	 * laid out from the request and wires its focus, editor and layout listeners.
	    	 */
	    	public void initEditText(EditText et, int x, int y, int w, int h, int p,	final int tag, final String hint) {			
				
		    	View v = context.findViewById (android.R.id.content);			
			    if (v != null){
					   
					   // A reused field is shown again with the new hint and emptied text, and its
					   // style and position stay as first built.
					   et = ((EditText)v.findViewWithTag(tag));
					   if (et !=null){
						   Log.i(AMPERS, "visible textEdit on");
						   et.setVisibility(View.VISIBLE);
						   et.setHint(hint);
						   et.setText("");
						  
						   return;
					   }
				   }
		    	Log.i(AMPERS, "adding textEdit new");
		    	et = new EditText(context);		    	
		    	views.add(et);
				
				// Box and margins pad the request: x=100, y=200, w=300, h=40 gives a 320 by 56
				// field placed at left 104, top 176.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w+20,h+16);
				lp.setMargins(x+4, y-24, 0, 0);
				et.setPadding(0, 0, 0, 0);
				et.setLayoutParams(lp);
				et.setTextSize(48);
				
				//need this for the action listener			
				et.setTag(Integer.valueOf(tag));
				et.setSingleLine();
				et.setBackgroundDrawable(null);
				
				et.setImeOptions(EditorInfo.IME_ACTION_DONE);
				// Style 96 sets both bits, giving a password field with the hint as placeholder;
				// style 0 gives an email-address field whose text starts as the hint.
				int style = p & this.TEXT_PASSWORD;		
				if (style == this.TEXT_PASSWORD) {
					et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				else
				{
					et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				}
				style = p & this.TEXT_PLACEHOLDER;
				if (style == this.TEXT_PLACEHOLDER) {
					et.setHint(hint);
				}
				else
				{
					et.setText(hint);
				}			
				final EditText fet = et;
				// Added over the activity's content with the same layout params.
				context.addContentView(fet, lp);
					
		    	fet.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
					@Override
					public void onGlobalLayout() {
						if (context !=null)
						{
							
							Rect r = new Rect();
							view.getWindowVisibleDisplayFrame(r);							
					    // a large shrink of the visible frame means the soft keyboard is up
					    int diff = Math.abs(frame.height() - r.height());
					    Log.i(AMPERS, "view height "+diff);
					    keyboardVisible = diff>128;
						}
					}	    	
		    	});
		    	// Gaining focus tells native code, through startEditText, which tagged field is
		    	// being edited.
		    	fet.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						int tag = (Integer)(v.getTag());
						Log.i(AMPERS, "onFocusChange "+tag);								
						if (hasFocus) {
							startEditText(tag);
						}
					}	    			
				});
				
				fet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView tv, int actionId,
							KeyEvent event) {
						try {
							String text = tv.getText().toString();
							int tag = (Integer)(tv.getTag());
							Log.i(AMPERS, "onEditorAction"+tag);
						
							// Must be set before endEditText, which sends nothing while it is
							// false.
							notifyApp = true;
							hideTheKeyboard(context, fet);
							endEditText(text,tag);
						} catch (Exception e) {
							Log.e(AMPERS, "Exception in native code:", e);
						}
						// Returning false lets the platform carry on with its own handling of the
						// action.
						return false;					
					}
					
				});
		   
			}
	    	
	    	/**
	    	 * Payload is seven ints (x, y, w, h, tag, style, hint length) then the hint bytes; a
	    	 * 5-byte hint makes 33 bytes in all.
	    	 */
	    	public void showTextInput(byte[] data){
	    		ByteBuffer b = ByteBuffer.wrap(data);
	    		b.order(ByteOrder.LITTLE_ENDIAN);
	    		final int x = b.getInt();
	    		final int y = b.getInt();
	    		final int w = b.getInt();
	    		final int h = b.getInt();
	    		final int tag = b.getInt();
	    		final int style = b.getInt();
	    		final int nameSize = b.getInt();
	    		String hint = new String();
	    		 for (int i = 0; i < nameSize; i++) 
	    		 {  char c = (char)b.get();
	    		 	hint+=c;
	    		 }
	    		final String text = new String(hint);
	    		currentTag = tag;
	    				
	    		// A view is created only while the field et is null. dismissTextInput and
	    		// enableTextInput look their view up in locals and leave et alone, and
	    		// initEditText reuses a view that already has the tag.
	    		if (et==null) {
	    			context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initEditText(et,x,y,w,h,style,tag, text);
						}
		            });
	    		}
	    	}
	    	
	    	public void startEditText(int tag) {	    		

	    		// Five bytes for a four-byte tag, so the last byte stays zero.
	    		ByteBuffer b = ByteBuffer.allocate(5);
                b.order(ByteOrder.LITTLE_ENDIAN);
                b.putInt(tag);
         		nativeArray = b.array();

         		eventType = GameEvents.GameEventCode.GEC_NATIVE_UI.ordinal();
                eventParam = GameEvents.NativeUIOpCode.NUIOC_TEXT_INPUT_DID_START.ordinal();
         		Log.i(AMPERS, "startEditText "+tag);
 
         		// The runnable reads eventType, eventParam and nativeArray when it runs, not when
         		// it is posted.
         		context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						view.jniNativeEvent(eventType, eventParam,nativeArray);					
					}
		            });
          	
	    	}
	    	/**
	    	 * Empty text sends nothing; otherwise the reply is the tag, the text bytes and one
	    	 * zero byte, so tag 7 with "abc" gives 8 bytes.
	    	 */
	    	public void endEditText (String text, int tag)
	    	{    
	    		int l = text.length();
	    		Log.i(AMPERS, "endEditText "+text+" "+l);
	    	
	    		if (l>0) {
	                // Bytes come from the default charset, and the buffer size follows the byte
	                // count, not the char count.
	                byte[] textBytes = text.getBytes();
	                ByteBuffer b = ByteBuffer.allocate(4+textBytes.length+1);
	                b.order(ByteOrder.LITTLE_ENDIAN);
	                b.putInt(tag);
	                b.put(textBytes);	                
	         		nativeArray = b.array();
	         		eventType = GameEvents.GameEventCode.GEC_NATIVE_UI.ordinal();
	                eventParam = GameEvents.NativeUIOpCode.NUIOC_TEXT_INPUT.ordinal();
	                Log.i(AMPERS, "endEditText "+tag+" "+notifyApp);
	                if (notifyApp)
	                {     			    			    				
		    			context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								view.jniNativeEvent(eventType, eventParam,nativeArray);					
							}
			            });
	                }
	    		}
	    	}
	    	
	    	/**
	    	 * Request code 2 sets the picked image apart from the camera's result in the
	    	 * activity's result handler.
	    	 */
	    	public void showImagePicker() {
	    		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);            
	    	    intent.setType("image/*");
	    	    context.startActivityForResult(intent,2);
	    	}
	    	public void showCamera() {
	    		Intent intent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	    		// Request code 1 marks the camera capture result.
	    		context.startActivityForResult(intent, 1);
	    	}
	    	
	    	/**
	    	 * The layout is min, max and the starting value as ints. Confirming replies int 1, then
	    	 * the chosen number as an int.
	    	 */
	    	public void showNumberPicker (byte[] data) 
	    	{
	    		ByteBuffer b = ByteBuffer.wrap(data);
	    		b.order(ByteOrder.LITTLE_ENDIAN);
	    		final int min = b.getInt();
	    		final int max = b.getInt();
	    		final int value = b.getInt();
	    		context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// min, max and value are applied as given; the doc comment above gives the
						// reply layout.
						final NumberPicker np = new NumberPicker(context);
						np.setMinValue(min);
						np.setMaxValue(max);
						np.setValue(value);
						new AlertDialog.Builder(context)
							.setView(np)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									ByteBuffer b = ByteBuffer.allocate(8);
									b.order(ByteOrder.LITTLE_ENDIAN);
									b.putInt(1);
									b.putInt(np.getValue());
									view.jniNativeEvent(GameEvents.GameEventCode.GEC_NATIVE_UI.ordinal(), GameEvents.NativeUIOpCode.NUIOC_NUMBER_PICKER.ordinal(), b.array());
								}
							}).show();
					}
	            });
	    	}
	    	
	    	/**
	    	 * Builds the time reply: with needTime it joins dateText to HH:mm and re-parses it,
	    	 * otherwise it sends today's date at the chosen time.
	    	 */
	    	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePicker v, int hourOfDay, int minute) {

					// Starts from the current date and time, so only hour, minute and second are
					// replaced.
					Calendar c = Calendar.getInstance();
					
					c.set(Calendar.HOUR_OF_DAY, hourOfDay);
					c.set(Calendar.MINUTE, minute);
					c.set(Calendar.SECOND, 0);
		    		
		    		long time = c.getTimeInMillis()/1000;
		    		
		    		// needTime is still true here only on the date-then-time path.
		    		if (needTime)
		    		{
		    			SimpleDateFormat sdf0 = new SimpleDateFormat("HH:mm");
		    			String sdfs = sdf0.format(new Date(c.getTimeInMillis()));
		    			sdf0 = null;
		    			// For example "yyyy-MM-dd" text plus " 14:05" gives a 16-char string that
		    			// is parsed back to seconds at minute precision.
		    			String text = dateText+" "+sdfs;
		    			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				    	Date d = null;
				    	 		
						try {
							d = sdf2.parse(text);
						} catch (android.net.ParseException e) {
						} catch (java.text.ParseException e) {
							e.printStackTrace();
						}	 
						sdf2 = null;
				    	secondsSince1970 = d.getTime()/1000;
				    	 		    	
		    			// A 16-char text gives 4+8+16+1 = 29 bytes: int 1, long seconds, text, and
		    			// a trailing zero.
		    			ByteBuffer b = ByteBuffer.allocate(4+8+text.length()+1);
						b.order(ByteOrder.LITTLE_ENDIAN);
		    			b.putInt(1);
		    		
		    			b.putLong(secondsSince1970);
						b.put(text.getBytes());
						Log.i(AMPERS, "Date " + text + " Milli" + secondsSince1970);
						nativeArray = b.array();
						b = null;
						eventType = GameEvents.GameEventCode.GEC_NATIVE_UI.ordinal();
				        eventParam = GameEvents.NativeUIOpCode.NUIOC_DATE_PICKER.ordinal();
		    		}		    		
		    		else
		    		{
		    		
		    			// "HH:mm:ss" is 8 chars, so this reply is 4+8+8+1 = 21 bytes, sent as
		    			// NUIOC_TIME_PICKER.
		    			SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm:ss" );
		    			String sdfs = sdf.format( new Date( c.getTimeInMillis() ) );
		    			sdf = null;
		    			
		    			ByteBuffer b = ByteBuffer.allocate(4+8+sdfs.length()+1);
		    			b.order(ByteOrder.LITTLE_ENDIAN);
		    			b.putInt(1);
		    			b.putLong(time);
		    			b.put(sdfs.getBytes());
		    			nativeArray = b.array();
		    			b = null;
		    			eventType = GameEvents.GameEventCode.GEC_NATIVE_UI.ordinal();
				        eventParam = GameEvents.NativeUIOpCode.NUIOC_TIME_PICKER.ordinal();
		    		}
	                
                    // Dismissed through the field set by showTimePicker.
                    tpd.dismiss();
                    
    	   			
                    context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							view.jniNativeEvent(eventType, eventParam,nativeArray);		
							needTime = false;// reset
						}
		            });
				}
	    	};
	    	/**
	    	 * Formats the chosen date and stages a NUIOC_DATE_PICKER reply, which goes out at once
	    	 * unless needTime chains on to the time picker.
	    	 */
	    	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

			    public void onDateSet(DatePicker dp, int y, int m, int d) {
			    	
			
			       // transfer values to variables
			    	Calendar cal = Calendar.getInstance();
		    		// Only year, month and day change, so the seconds value keeps the current time
		    		// of day.
		    		cal.set(y, m, d);
		    		
			    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			    	dateText = formatter.format(cal.getTime());
		    		secondsSince1970 = cal.getTimeInMillis()/1000;
			    	
			    	// "yyyy-MM-dd" is 10 chars, so the reply is 4+8+10+1 = 23 bytes.
			    	ByteBuffer b = ByteBuffer.allocate(4+8+dateText.length()+1);
			    	b.order(ByteOrder.LITTLE_ENDIAN);
			    	b.putInt(1);
			    	b.putLong(secondsSince1970);
	    			b.put(dateText.getBytes());
			    	Log.i(AMPERS, "Date "+dateText+" Milli"+secondsSince1970);
			    	nativeArray = b.array();
			    	
			    	eventType = GameEvents.GameEventCode.GEC_NATIVE_UI.ordinal();
			        eventParam = GameEvents.NativeUIOpCode.NUIOC_DATE_PICKER.ordinal();
			         			    
			        
	    			context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// When chaining, the payload staged above is not sent; the time
							// listener later replaces it with the combined one.
							if (needTime)
							{
								showTimePicker(null);
							}
							else
							{
								view.jniNativeEvent(eventType, eventParam,nativeArray);
							}			
							dpd.dismiss();
						}
		            });
			    }
			};
	    	
	    	/**
	    	 * Opens a 24-hour time dialog set to the current hour and minute, and keeps it in tpd
	    	 * for the listener.
	    	 */
	    	public void showTimePicker (byte[] data) 
	    	{
	    		 context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
			    		Calendar c = Calendar.getInstance();
			    		tpd = new TimePickerDialog(context,timeSetListener,c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
			    		tpd.show();
			    		}		                   
			    	});
	    	}
	    	
	    	/**
	    	 * Opens a date dialog on today's date and keeps it in dpd for dateSetListener to
	    	 * dismiss.
	    	 */
	    	public void showDatePicker (byte[] data) 
	    	{
	    		context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
			    		
			    		Calendar c = Calendar.getInstance();
			    		dpd = new DatePickerDialog(context, dateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) );
			    		dpd.show();			    	
	               	}			               
		         });
	    		}
	    	

	    	 void setOrientationRotate () 
	    	{
				// USER lets the device's rotation settings choose the orientation again.
				context.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_USER );
	    	}
	    	 void setOrientationPotrait () 
	    	{
	    		context.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
	    	}
	    	
	    	/**
	    	 * Returns at once when a SeekBar with this tag exists; otherwise it builds one with
	    	 * range 0 to 100 and adds it over the content.
	    	 */
	    	public void initSlider(int x, int y, int w, int h,int tag) {
		    	View v = context.findViewById (android.R.id.content);	
		    	sb = null;
		    	if (v != null){	    		   
		    			sb = ((SeekBar)v.findViewWithTag(tag));
		    			if (sb !=null) {
		    				Log.i(AMPERS, "visible SeekBar on");
		    				return;
		    			}
		    	}
		    	if (sb == null)	    	   
		    	{
			    	Log.i(AMPERS, "adding SeekBar new");
			    	sb = new SeekBar(context);
		    	
				   
				    viewsSb.add(sb);
					
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w+20,h+16);
					// x=50, y=80, w=200, h=30 gives a 220 by 46 bar with left margin 40, top 78
					// and right 4.
					lp.setMargins(x-10, y-2, 4, 0);
					sb.setPadding(8, 0, 0, 0);
					sb.setLayoutParams(lp);
					sb.setMax(100);
			
					sb.setTag(Integer.valueOf(tag));
					
					context.addContentView(sb, lp);
		    	} 
			}
	    	
	
	    	
	    	/**
	    	 * Payload is seven little-endian ints: x, y, w, h, tag, min and max.
	    	 */
	    	public void showSlider (byte[] data)
	    	{   
	    		 ByteBuffer b = ByteBuffer.wrap(data);
		    	 b.order(ByteOrder.LITTLE_ENDIAN);
		    	 final int x = b.getInt();
		    	 final int y = b.getInt();
		    	 final int w = b.getInt();
		    	 final int h = b.getInt();
		    	 final int tag = b.getInt();
		    	 int min = b.getInt();
		    	 int max = b.getInt();
		    		 		    		
		    		
		    	{
		    		currentTag = tag;
		    				
		    		{
		    			context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initSlider(x,y,w,h,tag);
							}
			            });
		    		}
	    		}
	    	}
	    	void stopSpinner() {
	    		// Dismisses the dialog made by startSpinner, so that one must have run first.
	    		dialog.dismiss();
		    }
	    	void launchWebsite(byte[] _urlData)
	    	{
	    		// Drops the final byte, the string's terminator, before parsing the URL.
	    		String url = new String (_urlData,0,_urlData.length-1);
	    		Uri uriUrl = Uri.parse(url);
		    	Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
		    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	context.startActivity(intent);
	    	}
	    	
	    	void openPlayStore() {
	    		 // Opens this package's page through the market scheme, and falls back to the web
	    		 // store page when no app handles it.
	    		 Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		         Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		         goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		         try {
		             context.startActivity(goToMarket);
		         } catch (ActivityNotFoundException e) {
		             context.startActivity(new Intent(Intent.ACTION_VIEW,
		                 Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
		         }
	     	}
	    	
		    
		    public void onBackPressed() {
		    }
	    	
	    	void startSpinner() {
	     		context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A full-screen translucent dialog showing the loading layout; it can't be
						// cancelled, so only stopSpinner closes it.
						dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);   
		                dialog.setContentView(R.layout.loading);
		                dialog.setCancelable(false);
		                dialog.show();
					}
	            });
			}
		    private final class MessageListener implements SocialAuthListener<Integer> {
				@Override
				public void onExecute(final String provider,final Integer status) {
						// Statuses 200, 201 and 204 count as posted; anything else, and errors,
						// are only logged or ignored.
						if (status.intValue() == 200 || status.intValue() == 201 || status.intValue() == 204)
							Log.d(AMPERS,"Message posted");
						else
							Log.d(AMPERS, "Message not posted");
				}

				@Override
				public void onError(final SocialAuthError error) {
				}
			}
			    
			/**
			 * Callbacks for SocialAuth authorization; only completion leads to a post.
			 */
			private final class ResponseListener implements DialogListener {
				@Override
				public void onComplete(final Bundle values) {
					Log.d(AMPERS, "Custom-UI Successful");
					// The message is posted once and cleared, so a later authorization with no new
					// message posts nothing.
					if (m_shareMessage!=null) {
						m_adapter.updateStatus(m_shareMessage, new MessageListener(), false);
						m_shareMessage = null;
					}
				}

				@Override
				public void onBack() {
					// do nothing
				}

				@Override
				public void onError(SocialAuthError socialAuthError) {
					Log.d(AMPERS,"Custom-UI Error "+socialAuthError);
				}

				@Override
				public void onCancel() {
					Log.d(AMPERS,"Custom-UI Cancelled");
				}
				    	
			}
	}
