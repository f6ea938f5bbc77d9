/*
 * Static helpers about the app's own package. They find a native library's path by calling a class
 * loader's findLibrary method through reflection, unpack one zip entry to a file, and read three
 * app flags from PackageManager. Each flag check does its lookup only on the first call and stores
 * the answer in a static pair: a pending marker and a value. Later calls return that stored
 * answer, even when they pass a different context.
 */
package com.alibaba.wireless.security.framework.pkginfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PackageUtil {

   /**
    * Pending stays true until the first isDebuggable call; after that, debuggable holds the stored
    * answer.
    */
   private static boolean debuggablePending = true;
   private static boolean debuggable        = false;

   private static boolean storeModePending = true;
   private static boolean storeMode        = false;

   private static boolean persistentPending = true;
   private static boolean persistent        = false;

   /**
    * Returns null for a null loader or for a null or empty name. Otherwise it tries the public
    * findLibrary first, then the one declared on the loader's own class.
    */
   public static String findLibraryPath(ClassLoader classLoader, String libraryName) {
      String result = null;
      if ((null != classLoader) && (null != libraryName) && (!"".equals(libraryName))) {
         result = findLibrary(classLoader, libraryName, true);
         if (null == result) {
            result = findLibrary(classLoader, libraryName, false);
         }
      }
      return result;
   }

   private static String findLibrary(ClassLoader classLoader, String libraryName,
                                     boolean publicMethod) {
      String result = null;
      if (null != classLoader) {
         try {
            Method method = null;
            if (publicMethod) {
               // getMethod finds only public methods, including those inherited from superclasses.
               method = classLoader.getClass().getMethod("findLibrary", new Class[] { String.class });
            } else {
               // getDeclaredMethod also sees non-public methods, but only those declared on the
               // loader's exact class, so setAccessible is needed before invoking.
               method = classLoader.getClass().getDeclaredMethod("findLibrary",
                                                                 new Class[] { String.class });
            }
            if (null != method) {
               if (!method.isAccessible()) {
                  method.setAccessible(true);
               }
               Object object = method.invoke(classLoader, new Object[] { libraryName });
               if ((null != object) && ((object instanceof String))) {
                  result = (String) object;
               }
            }
         } catch (Exception e) {
         }
      }
      // Any reflection failure leaves result null, as does a non-String return value; an example
      // of a failure is a missing method.
      return result;
   }

   public static boolean isDebuggable(Context context) {
      if (debuggablePending) {
         PackageManager manager = context.getPackageManager();
         PackageInfo packageInfo = null;
         try {
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            // true for an app built as debuggable (FLAG_DEBUGGABLE)
            boolean result = (packageInfo != null)
                             && ((0x2 & packageInfo.applicationInfo.flags) != 0);
            debuggable = result;
         } catch (Throwable ignore) {
            // A failed package lookup is stored as false, the same as a non-debuggable app.
            debuggable = false;
         }

         debuggablePending = false;
      }

      return debuggable ;
   }

   /**
    * Copies the entry to a temp file beside des, then moves it over des only when the copied
    * length equals the entry's declared size. If des already has that size, des is kept and the
    * copy is dropped. The finally block checks des once more, so a des of the right size counts as
    * success even after an exception.
    */
   public static boolean extractEntry(ZipFile apk, ZipEntry entry, File des) {
      boolean result = false;
      if ((null != apk) && (null != entry) && (null != des)) {
         BufferedInputStream in = null;
         BufferedOutputStream out = null;
         File temp = null;
         try {
            // Adding the process id gives each process its own temp file for the same destination.
            temp = new File(des.getAbsolutePath() + (".tmp." + android.os.Process.myPid()));
            if (temp.exists()) {
               temp.delete();
            }
            in = new BufferedInputStream(apk.getInputStream(entry));
            out = new BufferedOutputStream(new FileOutputStream(temp));
            byte[] buffer = new byte[4096];
            for (;;) {
               int readCount = in.read(buffer);
               if (readCount == -1) {
                  break;
               }
               out.write(buffer, 0, readCount);
            }
            in.close();
            out.close();
            // Example: for an entry whose getSize is 4096, an existing 4096-byte des is accepted
            // as is. If getSize returns -1 (size unknown), no length can match and result stays
            // false.
            if ((des.exists()) && (des.length() == entry.getSize())) {
               result = true;
            } else if ((temp.exists()) && (temp.length() == entry.getSize())) {
               // des is deleted first because File.renameTo may fail when the target already
               // exists.
               des.delete();
               result = temp.renameTo(des);
            }
         } catch (Exception e) {
         } finally {
            if (null != in) {
               try {
                  in.close();
               } catch (Exception e) {
               }
            }
            if (null != out) {
               try {
                  out.close();
               } catch (Exception e) {
               }
            }
            // The temp file is removed on every path; after a successful rename it is already
            // gone.
            temp.delete();
            if ((!result) && (des.exists()) && (des.length() == entry.getSize())) {
               result = true;
            }
         }
      }
      return result;
   }

   /**
    * Store mode is true only when the app flags lack FLAG_EXTRACT_NATIVE_LIBS. That constant is
    * read by reflection; if the field is absent, getField throws and the stored value is false.
    */
   public static boolean isStoreMode(Context context) {
      if (storeModePending) {

         PackageManager manager = context.getPackageManager();
         PackageInfo packageInfo = null;
         try {
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {

               Field extractNativeLibsField = ApplicationInfo.class.getField("FLAG_EXTRACT_NATIVE_LIBS");
               if ((null == extractNativeLibsField)
                   || ((extractNativeLibsField.getInt(null) & packageInfo.applicationInfo.flags) != 0)) {
                  storeMode = false;
               } else {
                  storeMode = true;
               }
            } else {
               storeMode = false;
            }
         } catch (Throwable ignore) {
            storeMode = false;
         }

         Logger.debug("storemode is " + storeMode);

         storeModePending = false;
      }

      return storeMode;
   }

   /**
    * Only bit 0x8 (FLAG_PERSISTENT) of the app flags is tested. If it is unset, or the lookup
    * fails, the cached value is false.
    */
   public static boolean isPersistent(Context context) {
      // The lookup runs once, like the other checks; persistent starts false, so only a set bit
      // changes it.
      if (persistentPending) {

         PackageManager manager = context.getPackageManager();
         PackageInfo packageInfo = null;
         try {
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
               if ((0x8 & packageInfo.applicationInfo.flags) != 0) {
                  persistent = true;
               }
            }
         } catch (Throwable ignore) {
            persistent = false;
         }

         persistentPending = false;
      }

      return persistent;
   }
}
