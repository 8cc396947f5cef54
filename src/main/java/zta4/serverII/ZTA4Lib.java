package zta4.serverII;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bridge to the native input engine; all methods except loadLibrary are implemented natively.
 */
public class ZTA4Lib {   

	public static native int Init();
	public static native int Terminate();
	public static native int EventHandler(int dwEventType, int dwKey, int dwPresentType, IMContext pContext);
	public static native int Active( boolean bIMEActive, IMContext pContext );
	public static native boolean IsRequiredEvent(int dwEventType,int dwKey,int dwPresentType);
	public static native int GetPanel();
	public static native int SetPanel(int dwPanel);
	public static native int GetInputMethod();
	public static native int SetInputMethod(int dwInputMethod);
	public static native void SetCandParam(int x, int y, int hotWidth, int hotHeight) ;
	public static native boolean SetAssnChar(char chr) ;
	public static native int EnableAssn();
	public static native int DisableAssn();
	public static native boolean GetAssnCand(char[] pchAssnCand, int numCands, int index);
	public static native boolean FlushUserData();
	
	public static boolean IsLibLoaded = false;
	
	// The native library is shipped split into the assets "xaa" and "xab";
	// they are joined into a single file before loading.
	public static void loadLibrary(Context context) {
		// Load only once per process; IsLibLoaded is set only after System.load and Init both
		// succeed.
		if (IsLibLoaded)
			return;
		final String ABSOLUTE_PATH = "/data/data/zta4.serverII/libZTA4Lib.so";
		try {
			File f = new File(ABSOLUTE_PATH);
			// An existing file is reused without checking its contents. The copy is written to a
			// separate file and renamed only once complete, so a failed copy is never reused.
			if (!f.exists()) {
				File part = new File(ABSOLUTE_PATH + ".part");
				int i;
				InputStream is;
				FileOutputStream fos;
				BufferedInputStream bis;
				BufferedOutputStream bos;
				is = context.getAssets().open("xaa");
				part.createNewFile();
				fos = new FileOutputStream(part);
				bis = new BufferedInputStream(is);
				bos = new BufferedOutputStream(fos);
				
				// Copies byte by byte; read() returns -1 at end of stream.
				while ((i = bis.read()) >= 0)
					bos.write(i);
				
				bis.close();
				
				is = context.getAssets().open("xab");
				bis = new BufferedInputStream(is);
				
				while ((i = bis.read()) >= 0)
					bos.write(i);
				
				bis.close();
				
				// Closing the buffered stream flushes it, so it must come before System.load reads
				// the file.
				bos.close();
				part.renameTo(f);
			}
			Log.d("JNI", "Trying to load libZTA4Lib.so");
			System.load(ABSOLUTE_PATH);
			Init();
			IsLibLoaded = true;
		} catch (UnsatisfiedLinkError ule) {
			Log.e("JNI", Log.getStackTraceString(ule));
		} catch (IOException e) {
			Log.e("ZTA4 Load Lib", Log.getStackTraceString(e));
		}
	}
}
