package com.minelix.dms500.mpc.local;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.minelix.dms500.mpc.Utils;
import com.minelix.dms500.mpc.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * One embedded picture, read as key/value pairs followed by raw bytes from the stream.
 */
public class Cover  implements Serializable{
	
//    image type which may be one of the following values:
//    $00 - $14 as defined from ID3 v2.3 2.4.0 APIC frame specification
	public static final String CoverTypeName[]={
	/*
	 * 00 / 16								Other
											File icon (standard 32x32 pixels, PNG only)
											File icon (other)
											Front cover image
											Back cover image
											Leaflet page
											Media (e.g. label side of CD)
											Lead artist/lead performer/soloist
											Artist/performer
											Conductor
											Band/Orchestra
											Composer
											Lyricist/text writer
											Recording Location
											During recording
											During performance
											Movie/video screen capture
											A bright coloured fish
											Illustration

											Band/artist logotype
											Publisher/Studio logotype
	 * 
	 */
		"Other",
		"file icon",
		"Other file icon",
		"Front cover",
		"Back cover",
		"Leaflet page",
		"Media",
		"Lead artist/lead performer/soloist",
		"Artist/performer",
		"Conductor",
		"Band/Orchestra",
		"Composer",
		"Lyricist/text writer",
		"Recording Location",
		"During recording",
		"During performance",
		"Movie/video screen capture",
		"A bright coloured fish",
		"Illustration",	
		"Band/artist logotype",
		"Publisher/Studio logotype",		
		
	};
	public int position;
	public int type;
	public String description=null;
	public String file=null;
	public String folder=null;	
	public byte[] data=null;
	public int width;
	public int height;
	public int depth;
	public int colors;
	public String mimeType;
	public long dataLength=0;	
	public int readedDataLength=0;
	/**
	 * These are static, so they apply to every Cover; 0 turns off resampling and scaling.
	 */
	public static int desiredBitmapHeight = 0;
	public static int desiredBitmapWidth = 0;
	public Bitmap bitmap=null;
	
	public Cover()
	{
		
	}
	public static void setDesiredBitmapHeight(
			int desiredBitmapHeight) {
		Cover.desiredBitmapHeight = desiredBitmapHeight;
	}
	
	public static void setDesiredBitmapWidth(
			int desiredBitmapWidth) {
		Cover.desiredBitmapWidth = desiredBitmapWidth;
	}
	/**
	 * Decodes only when all dataLength bytes were read. Returns null if there is no data or
	 * decoding fails, including out of memory.
	 */
	public  Bitmap getBitmapFromData(byte[] data){
		Bitmap bitmap1=null;
		if(data==null)return bitmap1;
		if(dataLength<=0)return bitmap1;
		if(readedDataLength!=dataLength)return bitmap1;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image size into width and height and returns no bitmap.
		opts.inJustDecodeBounds = true;
		try {
            bitmap1 = BitmapFactory.decodeByteArray(data, 0, (int)dataLength, opts);
	        if(opts.outWidth!=-1)width=opts.outWidth;
	        if(opts.outHeight!=-1)height=opts.outHeight;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
		catch (Exception e) {
			e.printStackTrace();
		}
		
		String msg=String.format("Image[%d,%d]",width,height);
		LogUtil.d(TAG, msg);
		opts.inSampleSize=1;
		opts.inJustDecodeBounds = false;		
        if(desiredBitmapWidth!=0&&desiredBitmapHeight!=0)
        	opts.inSampleSize=calculateInSampleSize(opts, desiredBitmapWidth, desiredBitmapHeight);  
        String opinfo=String.format("bitmap options.inSampleSize = %d,%d,%d",opts.inSampleSize,desiredBitmapWidth,desiredBitmapHeight);
		LogUtil.d(TAG, opinfo);  
		try {
			Bitmap bitmap=BitmapFactory.decodeByteArray(data, 0,
					(int)dataLength, opts);
			// This uses the full source size, not the sampled one. It scales only when both sides
			// exceed the target, and it stretches to the exact size regardless of aspect ratio.
			if(desiredBitmapWidth>0&&width>desiredBitmapWidth&&desiredBitmapHeight>0&&height>desiredBitmapHeight)
			bitmap = Cover.createScaleBitmap(bitmap, desiredBitmapWidth, desiredBitmapHeight);
			return bitmap;
		}
		catch (OutOfMemoryError e) {
            e.printStackTrace();
        }			
		catch (Exception e) {
			e.printStackTrace();
		}	
		return null;
	}
	/**
	 * Divides the shorter side by its requested size. The quotient is truncated before Math.round
	 * sees it. E.g. 1000x800 with 300x300 requested gives 800/300 = 2. A result of 0 behaves as 1
	 * in BitmapFactory.
	 */
	public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > height) {
            inSampleSize = Math.round(height / reqHeight);
        } else {
            inSampleSize = Math.round(width / reqWidth);
        }

        return inSampleSize;
    }

    /**
     * Recycles src when a new bitmap was made, so the caller must not use src afterwards.
     */
    public static Bitmap createScaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
        Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
        if (src != dst) {
            src.recycle();
        }
        return dst;
    } 
    
	public void setPosition(int position)
	{
		this.position=position;
	}
	/**
	 * Case-insensitive substring match; returns null for types other than jpeg and png.
	 */
	public String getImageFormat(){
		if(mimeType==null) 
			return null;
		String mimetype=mimeType.toLowerCase();
		if(mimetype.indexOf("jpeg")!=-1)
			return "jpeg";
		if(mimetype.indexOf("png")!=-1)
			return "png";
		return null;
	}
	public String getTypeName(){
		// Valid types run from 0 to 20, matching the CoverTypeName order.
		if(type<0||type>=CoverTypeName.length)
			return "unknown";
		return CoverTypeName[type];
	}
	
	public static final String TAG = "Cover";
	/**
	 * Length must come before Data. Unknown keys return false, unlike the other parsers.
	 */
	public boolean parse(String key, String value, InputStream inputstream)
	{
		boolean ret = true;
		if (key == null || key.isEmpty())
		{
			return false;
		}
		if (key.compareTo("file") == 0)
		{
			file = value;
		}
		else if (key.compareTo("folder") == 0)
		{
			folder = value;
		}		
		else if (key.compareTo("Type") == 0)
		{			
			//Type[=int]{0}
			//The picture type(number 0 through 20) for the purpose of identifying the albumart.
			
			type = Utils.toInt(value,-1);
		}
		else if (key.compareTo("MIME") == 0)
		{			
			//MIME[=String]{"image/jpeg"
			//The mime type or file type pertaining to the embedded data of the picture.
			mimeType = value;
		}
		else if (key.compareTo("Description") == 0)
		{	
			//Description[=String]{}
			//The description for the picture.
			description = value;
		}
		
		else if (key.compareTo("Width") == 0)
		{						
			//Widthd[=int]{0}
			//The width of the picture encoded in the picture frame.

			width = Utils.toInt(value,-1);
		}
		else if (key.compareTo("Height") == 0)
		{
			//Height[=int]{0}
			//The height of the picture encoded in the picture frame.
			
			height = Utils.toInt(value,-1);

		}
		
		else if (key.compareTo("Depth") == 0)
		{					
			//Depth[=int]{0}
			//The depth encoded in the picture frame.

			depth = Utils.toInt(value,0);

		}
		else if (key.compareTo("Colors") == 0)
		{					

			//Colors[=int]{0}
			//The number of colors used in the embedded image.
			
			colors = Utils.toInt(value,0);
			
		}		
		
		else if (key.compareTo("Length") == 0)
		{			
			
			//Length[=int]{0}
			//Byte length for the binary data of the picture.
			
			dataLength=Utils.toLong(value,0);
		}
		
		else if (key.compareTo("Data") == 0)
		{
			// Reset first, so an early return leaves the image marked as incomplete.
			readedDataLength=0;
			// The array size must fit in an int.
			if(dataLength<=0||dataLength>Integer.MAX_VALUE)return false;
			byte[] chunk = new byte[8192];
			ByteArrayOutputStream received = new ByteArrayOutputStream((int)Math.min(dataLength, chunk.length));
			int len = 0;
			int readed=0;
			try {
				do {
					// Never reads past dataLength, so the stream is left at the key that follows.
					len = inputstream.read(chunk, 0,
							(int)Math.min(chunk.length, dataLength-readed));
					// A 0 or end-of-stream result stops the loop; an IOException also stops it and
					// keeps the partial count.
					if (len == -1 || len == 0)
						break;
					received.write(chunk, 0, len);
					readed += len;					
				} while(readed<dataLength);
			
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] buffer = received.toByteArray();
			this.readedDataLength=readed;
			String msg=String.format("read=%d,total=%d", readed, dataLength);
			LogUtil.d(TAG, msg);	
					
				// A short read returns false and leaves bitmap unchanged.
				if(readed!=dataLength)return false;
				bitmap=getBitmapFromData(buffer);
		}		
		else
		{
			ret = false;
		}
		return ret;
	}

	public Bitmap getBitmapFromData()
	{
		return null;
	}

}
