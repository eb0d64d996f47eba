/*
 * Serves byte-array requests from the native side, chosen by a NativeDataOpCode: the current date,
 * date parsing and formatting, alarm scheduling, image loading and saving, rendering text into a
 * texture, and adding or removing calendar events. Every request and reply is little-endian, and
 * strings usually end in one zero byte, which the replies get from allocating one spare byte. Most
 * requests answer through the return value of handleDataCommand. The two calendar requests are
 * queued on the GL view and answer later through view.jniNativeEvent. The alarm repository is
 * opened and closed within each setNotifications call.
 */
package com.almetra.ampers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almetra.ampers.DataAccess.AlarmModel;
import com.almetra.ampers.DataAccess.AlarmsRepository;
import com.almetra.ampers.GameEvents.GameEventCode;
import com.almetra.ampers.GameEvents.NativeDataOpCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NativeDataHelper {
	private AmpersActivity context;
	private AmpersGLView view;
	
	/**
	 * Opened at the start of setNotifications and closed at its end; no other method here touches
	 * it.
	 */
	private AlarmsRepository repo;

	public NativeDataHelper(AmpersActivity context,AmpersGLView view) {
		this.context = context;
		this.view = view;
		this.repo = new AlarmsRepository(context);
	}
	
	/**
	 * Returns reply bytes only for the date requests and LOAD_IMAGE_TEXT, and null for every other
	 * opcode. Calendar requests return null at once and report their result later as a native
	 * event.
	 */
	public byte[] handleDataCommand( NativeDataOpCode opCode, byte[] data)
	{
		switch( opCode )
		{
		case NDOC_GETDATE:
			return getDate(data);

		case NDOC_SET_NOTIFICATION:
			setNotifications(data);
			break;
			
		case NDOC_SET_CALENDER:
			// An anonymous Runnable can only capture final locals, so the reference is copied; the
			// array itself is not copied, so the caller's buffer is read when the runnable runs.
			final byte[] fdata = data;
			view.addRunnable(new Runnable()				  
				  {
					  public void run() {setCalenderEvent(fdata); };
				  }
			);
			break;

		case NDOC_DELETE_CALENDER:
			final byte[] fdata2 = data;
			view.addRunnable(new Runnable()				  
				  {
					  public void run() {deleteCalenderEvent(fdata2); };
				  }
			);			
			break;
		case NDOC_LOAD_IMAGE:
			Log.i("NativeUIHelper > handleDataCommand > loading image");
			loadImage(data);
			break;
		case NDOC_LOAD_IMAGE_TEXT:
			Log.i("NativeUIHelper > handleDataCommand > loading image text");
			try {
				// If the UTF-8 decoding throws, control falls through to the break and the caller
				// gets null.
				return loadImageWithText(data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case NDOC_SAVE_IMAGE:
			Log.i("NativeUIHelper > handleDataCommand > saving image");
			saveImage(data);
			break;
		case NDOC_FORMAT_DATE:
			return formatDate(data);
		case NDOC_FORMAT_DATE_TIME:
			return formatDateTime(data);
		case NDOC_STRING_TO_DATE:
			return stringToDate(data);
		case NDOC_DATA_TO_TIMESTAMP:
			return formatDatetoTimeStamp(data);
		default:
			Log.e("ERROR: NativeUIHelper > handleDataCommand > Unknown Code " + opCode );
		}
		return null;
	}
	
	
	/**
	 * getDate sets this to 0 and writes it as the first int of its reply.
	 */
	int currentTag;
	public class Target
	{
		int days;
		String message;
	};

	
	/**
	 * Clears every stored alarm, both the scheduled AlarmManager entry and the repository row,
	 * then schedules the new key times. Input layout: four ints (key time count, target count, two
	 * frequencies), then one int of epoch seconds per key time, then per target an int byte length
	 * followed by that many message bytes.
	 */
	public void setNotifications(byte[] data)
	{
		//delete all alarms in the database
		repo.open();
		List<AlarmModel> alarms = repo.getAllAlarms();
		for(int i =0; i< alarms.size(); i++)
		{
			AlarmModel alarm = alarms.get(i);
			Log.d(String.format("deleting alarm id: %d date: %s", alarm.getAlarmId(), alarm.getDateAsCalendar().getTime().toString()));
			// Cancelling has to happen before deleteAllAlarms, because the ids to cancel come from
			// the stored rows.
			deleteAlarm((int) alarm.getAlarmId());
		}
		
		repo.deleteAllAlarms();

		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		int numKeyTimes = buffer.getInt();
		int numTargets = buffer.getInt();
		int keyTimesFrequency = buffer.getInt();
		int targetsFrequency = buffer.getInt();
		
		for( int i = 0; i < numKeyTimes; i++)
		{
			// Seconds are read as a signed 32-bit int and widened before multiplying, so 90
			// becomes 90000 ms without int overflow.
			long seconds = buffer.getInt();
			long time = seconds * 1000;
			//create the alarm
			createAlarm(i, 0, time);
			// The loop index is both the stored alarm id and the PendingIntent request code, which
			// is what lets the next call's deleteAlarm cancel this alarm.
			AlarmModel newAlarm = new AlarmModel(i, 0, time, "KEY TIME ALARM");
			long id = repo.addAlarm(newAlarm);
			Log.i(String.format("Successfully added alarm with id %d", id));
		}
		
		List<Target> targets = new ArrayList<Target>();
		for( int i = 0; i < numTargets; i++)
		{
			// Reading each length and its bytes moves the buffer past that message; the text is
			// decoded with the platform default charset.
			int length = buffer.getInt();
			
			byte[] messageBytes = new byte[length];
			buffer.get(messageBytes, 0, length);
			String str = new String(messageBytes);
			
		}
		//close the connection
		repo.close();
	}
	
	/**
	 * Wakes the device at the given wall-clock time in milliseconds. Scheduling again with the
	 * same id replaces the earlier alarm, because AlarmManager cancels any alarm set for the same
	 * PendingIntent.
	 */
	public void createAlarm(int id, int offset, long time)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(id));
	}
	
	/**
	 * Builds a PendingIntent equal to the one createAlarm used for this id, and AlarmManager
	 * cancels whatever alarm it matches.
	 */
	public void deleteAlarm(int id)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent(id));
	}
	
	/**
	 * The alarm's id is the request code, so the same id finds the same PendingIntent again.
	 */
	private PendingIntent alarmIntent(int id)
	{
		return PendingIntent.getBroadcast(context, id, new Intent(context, AlarmReceiver.class), 0);
	}
	
	/**
	 * The data is a file name plus one terminator byte, which length-1 drops. An empty array gives
	 * a length of -1, and the String constructor throws.
	 */
	public void loadImage(byte[] data)
	{
		
		String filename = new String(data,0,data.length-1);
		view.queueTexture(filename,false,false);
	}
	
	/**
	 * Input layout: an int name size that counts the terminator, the name bytes, an int bitmap
	 * size, then the encoded image bytes. The image is rescaled and written as a JPEG named after
	 * the file name in the LifeUnfiltered folder on external storage.
	 */
	public void saveImage(byte[] data)
	{		
		Log.i("Full size of data: "+data.length);
		
		try
		{
			ByteBuffer buffer = ByteBuffer.wrap(data);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			
			//fileName
			int nFileNameSize = buffer.getInt();
			byte[] fileNameBytes = new byte[nFileNameSize-1];
			// Offset 4 skips the size int, and copying size-1 bytes leaves out the terminator.
			System.arraycopy(data, 4, fileNameBytes, 0, nFileNameSize-1);
			// Advances past the full name, terminator included, so the next getInt reads the
			// bitmap size.
			buffer.position(buffer.position()+nFileNameSize);//update buffer position
			//image
			int nBitMapSize = buffer.getInt();
			byte[] BitmapData = new byte[nBitMapSize];
			// The image bytes start after both size ints and the whole name: with a name size of
			// 6, the second int sits at offset 10 and the image at 14.
			System.arraycopy(data, nFileNameSize+8, BitmapData, 0, nBitMapSize);
			buffer.position(buffer.position()+nBitMapSize);//update buffer position
			String fileName = new String(fileNameBytes);
			
			Bitmap tmpbitmap = BitmapFactory.decodeByteArray(BitmapData, 0, BitmapData.length);//bitmap
			// Width becomes 512 and height keeps the aspect ratio with integer math, e.g. 1024x768
			// gives 512x384. If the bytes don't decode, decodeByteArray returns null and this line
			// throws a NullPointerException, which the IOException handler does not catch.
			tmpbitmap = Bitmap.createScaledBitmap(tmpbitmap,512,512*tmpbitmap.getHeight()/tmpbitmap.getWidth(),false);
			Log.i("Saving image: " + fileName);
			
			//ファイル、フォルダーの作成
			File storagePath = new File(Environment.getExternalStorageDirectory() +"/LifeUnfiltered/");
			// mkdirs does nothing when the folder exists. createNewFile returns false for an
			// existing file, and FileOutputStream then truncates it, so a repeated name overwrites
			// the earlier image.
			storagePath.mkdirs();
			File myImage = new File(storagePath,fileName+".jpg");
			myImage.createNewFile();
			Log.i("Saving image as: " + myImage.toString());
			//Bitmapをファイルに書き込み
			FileOutputStream out = new FileOutputStream(myImage);
			tmpbitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);//画質、ファイルの圧縮形式
			out.flush();
			out.close();
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
		}
	}
	
	/**
	 * Input layout is a 40-byte header (float font size, int wrap width, an int that is skipped,
	 * red, green and blue floats, a float that is skipped, int style, then two int lengths that
	 * count terminators), followed by the texture name and the text. The reply is always 8 bytes:
	 * two little-endian floats, width then height, which are 0,0 when rendering fails.
	 */
	public byte[] loadImageWithText(byte[] data) throws UnsupportedEncodingException
	{
		//パラメータ値の初期化
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		float fontSize = buffer.getFloat();

		int WrapWidth = buffer.getInt();
		int Dummy = buffer.getInt();
		float Red = buffer.getFloat(); //0.0-1.0
		float Green = buffer.getFloat(); //0.0-1.0
		float Blue = buffer.getFloat(); //0.0-1.0
		float Dummy2 = buffer.getFloat();
		int Font_Style = buffer.getInt(); //use STYLE_... values
		
		//文字列
		int TextureNameLength = buffer.getInt();
		int OutputStringLength = buffer.getInt();
		
		byte[] textureName = new byte[TextureNameLength -1];
		buffer.get(textureName);
		
		buffer.position(buffer.position()+1);//remove null from string
		byte[] outputStringData = new byte[OutputStringLength -1];
		buffer.get(outputStringData);

		// The text is decoded as UTF-8, and the possible UnsupportedEncodingException goes back to
		// handleDataCommand.
		String str = new String(outputStringData,"UTF8");
		String strTexture = new String(textureName,"UTF8");
		
		Log.i("str: " + str + " strTexture: " + strTexture);
		
		//文字列画像を作って返り物を用意する
		Bitmap bitmap = drawTextToBitmap(this.context, WrapWidth, str, fontSize, Font_Style, Red,Green,Blue,strTexture); 
		byte[] bout;
		
		if(bitmap==null)
		{
			ByteBuffer tmpBuffer = ByteBuffer.allocate(8);	//Width and Height data
			tmpBuffer.order(ByteOrder.LITTLE_ENDIAN);
			float width = 0;
			float height = 0;
			tmpBuffer.putFloat(width);
			tmpBuffer.putFloat(height);
			bout = tmpBuffer.array();
		}
		else
		{
			//Write bitmap to OpenGL Texture
			view.loadBitmapAsTexture(strTexture,bitmap);
			ByteBuffer tmpBuffer = ByteBuffer.allocate(8);	//Width and Height data
			tmpBuffer.order(ByteOrder.LITTLE_ENDIAN);
			
			//用意された物を返すためのBufferの用意
			float width = bitmap.getWidth()/fontScale;
			float height = bitmap.getHeight()/fontScale;
			
			tmpBuffer.putFloat(width);
			tmpBuffer.putFloat(height);
			bout = tmpBuffer.array();
			Log.i(str + " Width: " + width + " Height: " + height);
		}
		
		return bout;
	}
	
	/**
	 * drawTextToBitmap multiplies the wrap width and font size by this, and loadImageWithText
	 * divides the result by it. The texture is therefore drawn at twice the resolution, while the
	 * caller sees sizes in its own units.
	 */
	float fontScale = 2.0f;
    /**
     * Style values are bit flags, and drawTextToBitmap tests them with a bitwise AND.
     */
    int STYLE_ARIAL = 1;
    int STYLE_EAGLE = 2;
    int JUSTIFY_LEFT = 4;
    int JUSTIFY_RIGHT = 8;
    int JUSTIFY_CENTRE = 16;
    
	/**
	 * Lays out an off-screen TextView, takes its drawing cache and copies the text area into a new
	 * ARGB bitmap. Any exception, such as a missing font asset or a zero-sized bitmap, makes it
	 * return null.
	 */
	public Bitmap drawTextToBitmap(AmpersActivity mContext,
		    int wrapWidth,
	        String        mText,
	        float 		  fontSize,
	        int		      Style,
	        float 		  r,
	        float 		  g,
	        float 		  b,
	        String texture
	        )
	{
        try
        {
        	//STYLE_EAGLE gives the eagle font, anything else the default typeface

        	int fontFamily = Style & STYLE_EAGLE;
        	// Scales the 0.0-1.0 channels to 0-255; the int cast truncates, so 0.5 becomes 127.
        	r *= 255;
        	g *= 255;
        	b *= 255;
        	// Compound assignment casts the float product back to int: a wrap width of 150 becomes
        	// 300.
        	wrapWidth *= fontScale;
        	fontSize *= fontScale;

	           TextView label = new TextView(context);
	           // The size is fixed at exactly wrapWidth by 480 pixels, and it is measured before
	           // the text is set. The layout call below uses these measured sizes, so the drawing
	           // cache is that big whatever the text.
	           label.measure(View.MeasureSpec.makeMeasureSpec(wrapWidth, View.MeasureSpec.EXACTLY),
	                   View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
	           label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	           label.setTextColor(Color.rgb((int)r,(int)g,(int)b));
	           label.setText(mText);
	           // Without the cache, getDrawingCache below would have no bitmap of the rendered
	           // label to copy from.
	           label.setDrawingCacheEnabled(true);
	           label.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
	           label.setPadding(0, 0, 0, 0);
	           label.setGravity(Gravity.TOP|Gravity.LEFT);
	           if(fontFamily==STYLE_EAGLE)
	           {
	        	   Typeface t1 = Typeface.createFromAsset(context.getAssets(),"Eagle-Book.otf");
	        	   label.setTypeface(t1);
	           }
	           else
	           {
		           label.setTypeface(Typeface.DEFAULT);
	           }

	           // The view has no size until it is laid out, and an unsized view yields no drawing
	           // cache.
	           label.layout(0, 0, label.getMeasuredWidth(), label.getMeasuredHeight());
		       
			   Bitmap labelBitmap = label.getDrawingCache();

		       Rect bounds = new Rect();
		       Paint textPaint = label.getPaint();
		       textPaint.getTextBounds(mText, 0, mText.length(), bounds);
		       
		       //This code should adapt to multiline

		        int width = (int) (textPaint.measureText(mText));   // round
		        int height = (int) (label.getLineHeight() + textPaint.descent());  // round
		        // ascent is negative, so with a baseline of 30 and an ascent of -28 this gives -2,
		        // and the label is drawn 2 pixels higher, trimming the space above the glyphs.
		        int ybase = (int)(-(label.getBaseline()+textPaint.ascent()));
		        
		        // The left edge of the text bounds shifts the copy sideways for single-line text.
		        int xbase = bounds.left;
		        
		        // Wrapped text uses the full label width and a height of line count times line
		        // height plus 4; three 40-pixel lines give 124. Both offsets are zero.
		        if(label.getLineCount()>1)
		        {
		        	xbase = 0;
		        	ybase = 0;
		        	width = label.getWidth();
		        	height = (label.getLineCount())*label.getLineHeight()+4;
		        }
		        
		        // Empty text gives zero width, createBitmap then throws, and the catch turns that
		        // into a null result.
		        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);          
		        Canvas canvas = new Canvas(image);
		        canvas.drawBitmap(labelBitmap,xbase,ybase,textPaint);
		       return image;
        }
        catch(Exception e)
        {
        }
       return null;
	}
	
	/**
	 * Ignores its input. Reply: int tag, int epoch seconds truncated to 32 bits, then the local
	 * date as yyyy-MM-dd text, plus one zero byte from the spare allocation. That makes 8 + 10 + 1
	 * = 19 bytes.
	 */
	public byte[] getDate(byte[] data)
	{

		currentTag = 0;
		
		Calendar c = Calendar.getInstance(); 
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, so 1 is added before formatting.
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		
		String dateString = String.format("%d-%02d-%02d",year,month,day);
		long seconds = c.getTimeInMillis()/1000;
		
		ByteBuffer buffer = ByteBuffer.allocate(8 + dateString.length() + 1);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(currentTag);
		buffer.putInt((int)seconds);
		buffer.put(dateString.getBytes());
		return buffer.array();
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" text, with T accepted in place of the space, in the default
	 * time zone. It replies with the epoch seconds as a 4-byte int plus a zero byte. Every byte is
	 * widened to a char on its own, so only single-byte text reads correctly. SimpleDateFormat
	 * ignores text after the match, so a trailing terminator is harmless. Empty input gives an
	 * empty reply.
	 */
	public byte[] stringToDate(byte[] data)
	{
		byte[] bout;
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		if(buffer.capacity()>0)
	    {
	        String buf = new String();
			for(int i=0;i<buffer.capacity();i++)
	        {
	        	char c = (char)buffer.get();
	        	buf+=c;
	        }

	        // Stays -1 when parsing fails, and that -1 is what gets sent back.
	        long dt = -1;
			buf = buf.replace('T', ' ');
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        Date d = null;
	        try {
	          
	            d = sdf.parse(buf);
	            dt = d.getTime()/1000;
	        } catch(ParseException ex) 
	        {
	        } catch (java.text.ParseException e) 
	        {
				e.printStackTrace();
			}
	        int time = (int)dt;

	        Log.i("Time: " + time + " String: " + buf);
	        
	        // The reply is the 4-byte seconds value, -1 when the text does not parse, plus one zero
	        // byte.
	        ByteBuffer bbuffer = ByteBuffer.allocate(4+1);
	        bbuffer.order(ByteOrder.LITTLE_ENDIAN);
	        bbuffer.putInt(time);
	        bout = bbuffer.array();
	    }
		else
		{
			ByteBuffer bbuffer = ByteBuffer.allocate(0);
	        bbuffer.order(ByteOrder.LITTLE_ENDIAN);
	        bout = bbuffer.array();
		}
		return bout;
	}
	
	/**
	 * Reads bytes up to a T or a zero byte, so only the date part of a date-time is used. Input
	 * with neither byte runs off the end, and buffer.get throws BufferUnderflowException.
	 */
	public byte[] formatDate(byte[] data)
	{
		byte[] bout;
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		if(buffer.capacity()>0)
	    {
	        String buf = new String();
	        char c;
			while(true)
	        {
	        	c = (char)buffer.get();
	        	if((c=='T')||(c=='\0'))
	        	{
	        		break;
	        	}
	        	buf+=c;
	        }
	        SimpleDateFormat sdf=null;
	        
	        buf=buf.replace(' ', '-');
	        
	        // Spaces have become dashes, so where the first dash falls picks the format: at 4 for
	        // yyyy-MM-dd, at 2 for "dd MMM yyyy" English month text. At any other position sdf
	        // stays null and the output is empty.
	        int p = buf.indexOf("-");
	        if(p==4)
	        {
	        	sdf = new SimpleDateFormat("yyyy-MM-dd");
	        }
	        else if(p==2)
	        {
	        	sdf = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
	        }
	        Date d=null;
	        try
	        {
	            if (sdf != null)
	            	d = sdf.parse(buf);
	        } catch(ParseException ex) 
	        {
	        } catch (java.text.ParseException e) 
	        {
				e.printStackTrace();
			}
	        // The date format set for the user's locale and settings, so the reply's field order
	        // depends on the device.
	        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
	        
	        // Output follows the device date format, with slashes turned into dashes, plus a zero
	        // terminator byte. Text in neither form, or that fails to parse, gives the empty text.
	        String text = (d == null) ? "" : dateFormat.format(d).replace('/','-');
	        
	        ByteBuffer bbuffer = ByteBuffer.allocate(text.length()+1);
	        bbuffer.order(ByteOrder.LITTLE_ENDIAN);
	        bbuffer.put(text.getBytes());
	        bout = bbuffer.array();
	    }
		else
		{
			ByteBuffer bbuffer = ByteBuffer.allocate(0);
	        bbuffer.order(ByteOrder.LITTLE_ENDIAN);
	        bout = bbuffer.array();
		}
		return bout;
	}

	/**
	 * Converts an int of epoch seconds into "yyyy-MM-ddTHH:mm:00" text in the default time zone,
	 * plus a zero byte; the seconds field is always written as 00. Empty input gives an empty
	 * reply, and 1 to 3 bytes make getInt throw BufferUnderflowException.
	 */
	public byte[] formatDatetoTimeStamp(byte[] data)
	{
		byte[] bout;
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		if(buffer.capacity()>0)
	    {
	        int seconds = buffer.getInt();
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
	        String buf = sdf.format(new Date(((long)seconds)*1000));

			buf = buf.replace(' ', 'T');
	        
	        ByteBuffer bbuffer = ByteBuffer.allocate(buf.length()+1);
	        bbuffer.order(ByteOrder.LITTLE_ENDIAN);
	        bbuffer.put(buf.getBytes());
	        bout = bbuffer.array();
	    }
		else
		{
			ByteBuffer bbuffer = ByteBuffer.allocate(0);
	        bbuffer.order(ByteOrder.LITTLE_ENDIAN);
	        bout = bbuffer.array();
		}
		return bout;
	}

	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss", with T accepted for the space, and formats the date again with
	 * the same pattern. The reply is normalised text with a space separator and zero-padded
	 * fields, e.g. a one-digit month comes back with two digits. Text that fails to parse gives an
	 * empty string plus the terminator.
	 */
	public byte[] formatDateTime(byte[] data)
	{
		byte[] bout;
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		if(buffer.capacity()>0)
	    {
	        String buf = new String();
			for(int i=0;i<buffer.capacity();i++)
	        {
	        	char c = (char)buffer.get();
	        	buf+=c;
	        }

	        buf = buf.replace('T', ' ');
	        
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        Date d = null;
	        
	        try{d = sdf.parse(buf);} catch(ParseException ex) {} catch (java.text.ParseException e) {e.printStackTrace();}
	        
	        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        String text = (d == null) ? "" : sdf.format(d).replace('/','-');
	        
	        ByteBuffer bbuffer = ByteBuffer.allocate(text.length()+1);
	        bbuffer.order(ByteOrder.LITTLE_ENDIAN);
	        bbuffer.put(text.getBytes());
	        bout = bbuffer.array();
	    }
		else
		{
			ByteBuffer bbuffer = ByteBuffer.allocate(0);
	        bbuffer.order(ByteOrder.LITTLE_ENDIAN);
	        bout = bbuffer.array();
		}
		return bout;
	}
	/**
	 * Picks the calendar provider authority by API level, API 7 and below using the legacy one.
	 * Passing true gives the events table and false the calendars table.
	 */
	public Uri getCalendarURI(boolean eventUri)
	{
		Uri uri;
		
		if( Build.VERSION.SDK_INT<=Build.VERSION_CODES.ECLAIR_MR1){ 
		    // API level 7 and lower use the legacy calendar provider
		    if(eventUri)
		    {
		    	uri = Uri.parse("content://calendar/events");
		    }
		    else
		    {
		    	uri = Uri.parse("content://calendar/calendars");
		    }
		}
		else
		{ 
		    // newer API levels use the com.android.calendar provider
			if(eventUri)
		    {
		    	uri = Uri.parse("content://com.android.calendar/events");
		    }
		    else
		    {
		    	uri = Uri.parse("content://com.android.calendar/calendars");
		    }
		}	
		
		return uri;
	}
	
	/**
	 * Input layout: zero-terminated title, zero-terminated event id text, then ints for start
	 * seconds, reminder offset in seconds and a key-time flag. Only a flag of 1 writes anything. A
	 * nonzero id has its old event deleted first, so the call replaces the event. The reply is a
	 * GEC_NATIVE_UI event carrying the event id text and a terminator: the new row id after an
	 * insert, otherwise the id that was passed in. Empty input instead sends GEC_NATIVE_DATA with
	 * no data.
	 */
	public void setCalenderEvent(byte[] data)
	{
		
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		if(buffer.capacity()>0)
	    {
	        String eventTitle = new String();
	        char c;
	        
			int i=0;
			// Each byte is widened to a char, and the loop stops after consuming the zero
			// terminator.
			for(i=0;i<buffer.capacity();i++)
	        {
	        	c = (char)buffer.get();
	        	if(c=='\0')
	        	{
	        		break;
	        	}
	        	eventTitle+=c;
	        }
			
	        String eventUID = new String();
	        for(int j=i;j<buffer.capacity();j++)
	        {
	        	c = (char)buffer.get();
	        	if(c=='\0')
	        	{
	        		break;
	        	}	        	
	        	eventUID+=c;
	        }
	        // Start time in epoch seconds, read as a signed 32-bit int.
	        long dateTimeTicks = buffer.getInt();	
	        int alarmOffsetSeconds = buffer.getInt();
	        int isKeyTime = buffer.getInt();
	        
	        if(isKeyTime==1)
	        {
	        	//seconds since 1970 to milliseconds; the event ends one minute later
	        	long dateJava = dateTimeTicks * 1000;
	        	long dateEndJava = dateJava + 60 * 1000;
	        	
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        Date d1 = new Date(dateJava);
		        Date d2 = new Date(dateEndJava);
		        
		        String sDate = sdf.format(d1);
		        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        String sDateEnd = sdf.format(d2);        

		        // An empty or non-numeric id makes parseInt throw NumberFormatException, and
		        // nothing is written.
		        long eventID = Integer.parseInt( eventUID );
		        // This query names the com.android.calendar authority directly rather than going
		        // through getCalendarURI.
		        Uri calendarURI = Uri.parse("content://com.android.calendar/calendars");
		        
		        String[] projection = new String[] { "_id", "name" };        
		        Cursor calCursor = context.getContentResolver().query(calendarURI, projection, null, null, null);           
		        String calendarName = new String();
		        String calendarId = new String();        
		        if (calCursor.moveToFirst()) 
		        {
		            int nameCol = calCursor.getColumnIndex(projection[1]); 
		            int idCol = calCursor.getColumnIndex(projection[0]);        
		            // The unconditional break keeps only the first row, so the event goes into
		            // whichever calendar the provider lists first. With no calendars, nothing is
		            // inserted and the reply carries the input id.
		            do {
		                calendarName = calCursor.getString(nameCol);
		                calendarId = calCursor.getString(idCol);     
		                break;
		            } while (calCursor.moveToNext());

			        //add an event
			        ContentResolver cr = context.getContentResolver();
			        ContentValues values = new ContentValues();
			        Uri eventUri = getCalendarURI(true);
			        
			        if(eventID!=0)	//if supplied eventID is 0 then just add new event
			        {
			        	Uri deleteUri = ContentUris.withAppendedId(eventUri, eventID);
			        	int rows = cr.delete(deleteUri, null, null);
			        	Log.i("Rows deleted: " + rows);        	
			        }
				        
			        values.put("dtstart", dateJava);
			        values.put("dtend", dateEndJava);
			        values.put("title", eventTitle);
			        values.put("description", "Reminder");
			        values.put("calendar_id", Integer.parseInt(calendarId));
			        // The calendar provider needs a time zone on every event insert, along with
			        // dtstart.
			        values.put("eventTimezone", Time.getCurrentTimezone());
			        values.put("hasAlarm", 1);
			        
			        // A zero offset makes the event repeat daily for 30 occurrences. A positive
			        // offset gets a reminder row instead. A negative offset gets neither.
			        if(alarmOffsetSeconds==0)
			        {
			        	String dailyRemind = "FREQ=DAILY;INTERVAL=1;COUNT=30";
			        	values.put("rrule", dailyRemind);
			        }
			                      
			        Uri theUri = cr.insert(eventUri, values);
			        // The last path segment of the inserted URI is the new event's row id, which
			        // goes back to the caller for later replacement or deletion.
			        eventUID = theUri.getLastPathSegment();  
			        
			        if(alarmOffsetSeconds>0)
			        {		       
					    String REMINDERS_URI = "content://com.android.calendar/reminders";
			
					    ContentValues reminders = new ContentValues();
					    reminders.put( CalendarContract.Reminders.EVENT_ID, Integer.parseInt(eventUID));
					    // Integer division turns seconds into whole minutes: 90 gives 1, and
					    // anything under 60 gives 0.
					    reminders.put(  CalendarContract.Reminders.MINUTES, alarmOffsetSeconds/60);
					    reminders.put( CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT );
					    
					    cr.insert(Uri.parse(REMINDERS_URI), reminders);
			        }
		        }
		        calCursor.close();
	        }
			ByteBuffer bbuffer = ByteBuffer.allocate(eventUID.length()+1);
	        bbuffer.order(ByteOrder.LITTLE_ENDIAN);
	        bbuffer.put(eventUID.getBytes());
			byte[] data1 = bbuffer.array();
			
			int majorCode = GameEventCode.GEC_NATIVE_UI.ordinal();
			int minorCode = NativeDataOpCode.NDOC_SET_CALENDER.ordinal();
			
			// The result goes out as a native event because this code runs from the view's queued
			// runnable, not as the return value of handleDataCommand.
			view.jniNativeEvent(majorCode,minorCode,data1);

			return;
	    }
		int majorCode = GameEventCode.GEC_NATIVE_DATA.ordinal();
		int minorCode = NativeDataOpCode.NDOC_SET_CALENDER.ordinal();
		view.jniNativeEvent(majorCode,minorCode,null);
	}
	
	/**
	 * Reads the same layout as setCalenderEvent up to the two ints, and deletes the event whose id
	 * is given when that id is nonzero. Afterwards it always sends a GEC_NATIVE_DATA /
	 * NDOC_DELETE_CALENDER event with no data, even for empty input.
	 */
	void deleteCalenderEvent(byte[] data)
	{
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		if(buffer.capacity()>0)
	    {
	        String eventTitle = new String();

			char c;
			int i=0;
			for(i=0;i<buffer.capacity();i++)
	        {
	        	c = (char)buffer.get();
	        	if(c=='\0')
	        	{
	        		break;
	        	}
	        	eventTitle+=c;
	        }
			
	        String eventUID = new String();
	        for(int j=i;j<buffer.capacity();j++)
	        {
	        	c = (char)buffer.get();
	        	if(c=='\0')
	        	{
	        		break;
	        	}	        	
	        	eventUID+=c;
	        }
	        
	        long dateTimeTicks = buffer.getInt();	
	        int alarmOffsetSeconds = buffer.getInt();

	        Uri eventUri = getCalendarURI(true);
        	ContentResolver cr = context.getContentResolver();	        
	        // An empty or non-numeric id throws NumberFormatException here, before the completion
	        // event is sent.
	        long eventID =  Integer.parseInt( eventUID );
	        if(eventID!=0)	//an eventID of 0 means there is nothing to delete
	        {
	        	Uri deleteUri = ContentUris.withAppendedId(eventUri, eventID);
	        	int rows = cr.delete(deleteUri, null, null);
	        	Log.i("Rows deleted: " + rows);        	
	        }	        
        }

		int majorCode = GameEventCode.GEC_NATIVE_DATA.ordinal();
		int minorCode = NativeDataOpCode.NDOC_DELETE_CALENDER.ordinal();
		view.jniNativeEvent(majorCode,minorCode,null);

		return;

	}
 }
