/*
 * Copies files and directory trees out of the app's bundled assets into a local directory, and
 * reads local files into byte arrays. The two folder copiers recurse: each asset path is listed,
 * an empty listing is treated as a file and streamed out in 1 KB chunks, and otherwise the
 * matching directory is created and each child is copied in turn. Files already present with
 * non-zero length are left untouched, and a failed copy deletes its partial output. Errors are
 * logged rather than thrown, so callers get no failure signal.
 */
package com.jalvebex.unity3d.unity.CustomDLL;

import android.content.Context;

import com.miroro.zues.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileE {
    private static final String TAG = "Unity-CustomDLL-FileE";

    /**
     * The destination is to + from joined by plain concatenation, so to must end in a separator:
     * to "/data/x/" and from "shaders/a.bin" give "/data/x/shaders/a.bin".
     */
    static public void CopyFLoderFromAssets(Context _ctx, String from, String to) {
        String[] fileList;

        try {
            fileList = _ctx.getAssets().list(from);
            if (fileList == null) {
                return;
            }

            // The asset listing of a file is an empty array, so an empty listing takes the file
            // branch; a path that does not exist also lands here, and its open throws, which the
            // outer catch logs.
            if (fileList.length <= 0) {
                InputStream in = _ctx.getAssets().open(from);
                File outFile = new File(to + from);
                // Existing non-empty output counts as already copied, so later runs skip it even
                // if the asset has changed.
                if (outFile.exists() && outFile.length() != 0) {
                    LogUtils.info(TAG, "文件拷贝完成");
                    in.close();
                    return;
                }
                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(outFile);
                    byte[] temp = new byte[1024];
                    int i = 0;

                    while ((i = in.read(temp)) != -1) {
                        fout.write(temp, 0, i);
                    }
                    fout.flush();
                } catch (IOException e) {
                    // Removing the partial file keeps the size check above from taking a truncated
                    // copy as complete on the next run.
                    outFile.delete();
                    throw e;
                } finally {
                    in.close();
                    if (fout != null) {
                        fout.close();
                    }
                }
                LogUtils.info(TAG, "文件拷贝完成");
                return;
            }

            // if directory fork into contents
            new File(to + from).mkdirs();

            // The directory is created before recursing so child files have a parent to be written
            // into; the file branch itself creates no directories.
            for (String data_name : fileList) {
                String newFromPath = from + File.separator + data_name;
                CopyFLoderFromAssets(_ctx, newFromPath, to);
                // Resets from to the parent of the child path, which is its value before this
                // iteration, so every child is joined to the same directory path.
                from = newFromPath.substring(0, newFromPath.lastIndexOf(File.separator));
            }
            LogUtils.info(TAG, "文件拷贝完成");
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "Assets文件夹复制失败:" + from);
        }
    }

    /**
     * Same walk as the three-argument version, but a file is copied only if its suffix exactly
     * matches one filter entry; a null or empty filter falls back to copying everything. Entries
     * carry no dot and match case-sensitively, e.g. "png" matches "a.png" but not "a.PNG".
     */
    static public void CopyFLoderFromAssets(Context _ctx, String from, String to, String[] _typeFlter) {
        String[] fileList;
        if (_typeFlter == null || _typeFlter.length == 0) {
            CopyFLoderFromAssets(_ctx, from, to);
            return;
        }
        try {
            fileList = _ctx.getAssets().list(from);
            if (fileList.length <= 0) {
                InputStream in = _ctx.getAssets().open(from);
                File outFile = new File(to + from);
                boolean IsNeedSave = false;
                for (int i = 0; i < _typeFlter.length; i++) {
                    String type = FileE.GetFileSuffix(outFile);
                    if (type.equals(_typeFlter[i])) {
                        IsNeedSave = true;
                        break;
                    }
                }
                // A non-matching file is skipped after closing the stream already opened for it;
                // directories are created whatever the filter holds.
                if (IsNeedSave == false) {
                    in.close();
                    return;
                }

                if (outFile.exists() && outFile.length() != 0) {
                    LogUtils.info(TAG, "文件已存在，无需复制：" + outFile.getName());
                    in.close();
                    return;
                }
                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(outFile);
                    byte[] temp = new byte[1024];

                    int i = 0;

                    while ((i = in.read(temp)) != -1) {
                        fout.write(temp, 0, i);
                    }
                    fout.flush();
                } catch (IOException e) {
                    outFile.delete();
                    throw e;
                } finally {
                    in.close();
                    if (fout != null) {
                        fout.close();
                    }
                }
                LogUtils.info(TAG, "文件复制完毕:" + outFile.getName());
                return;
            }
            // if directory fork into contents
            new File(to + from).mkdirs();

            for (String data_name : fileList) {
                String newFromPath = from + File.separator + data_name;
                CopyFLoderFromAssets(_ctx, newFromPath, to, _typeFlter);

                from = newFromPath.substring(0, newFromPath.lastIndexOf(File.separator));

                LogUtils.error(TAG, from);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "Assets文件夹复制失败:" + from);
        }
    }

    /**
     * Copies one asset file to destPath + path with the same skip-if-present and delete-on-failure
     * rules; it creates no directories, so the target's parent must already exist.
     */
    static public void CopyFileFromAssets(Context _ctx, String path, String destPath) {
        try {
            InputStream in = _ctx.getAssets().open(path);
            File outFile = new File(destPath + path);
            if (!outFile.exists() || outFile.length() == 0) {
                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(outFile);
                    byte[] temp = new byte[1024];

                    int i = 0;

                    while ((i = in.read(temp)) != -1) {
                        fout.write(temp, 0, i);
                    }
                    fout.flush();
                } catch (IOException e) {
                    outFile.delete();
                    throw e;
                } finally {
                    in.close();
                    if (fout != null) {
                        fout.close();
                    }
                }
                LogUtils.info(TAG, "文件复制完毕:" + outFile.getName());
            } else {
                in.close();
                LogUtils.info(TAG, "文件已存在，无需复制：" + outFile.getName());
            }

        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "Assets文件复制失败:" + path);
        }
    }

    /**
     * Returns the text after the last dot; with no dot lastIndexOf gives -1 and the whole name
     * comes back, so "README" yields "README" and "a.tar.gz" yields "gz".
     */
    static public String GetFileSuffix(String name) {
        int a = name.lastIndexOf(".");
        return name.substring(a + 1);
    }

    /**
     * Uses only the file's own name, so dots in parent directory names never affect the result.
     */
    static public String GetFileSuffix(File name) {
        String FileName = name.getName();
        int a = FileName.lastIndexOf(".");
        return FileName.substring(a + 1);

    }

    /**
     * Returns null when the file is missing, has zero size, or any read or close fails, so callers
     * cannot tell these cases apart. The buffer is sized from available() and filled by a single
     * read call.
     */
    static public byte[] ReadBytes(String filename) {
        byte[] content = null;
        File file = new File(filename);
        if (!file.exists()) {
            LogUtils.error(TAG, "File doesn't exist!");
            return null;
        } else {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                if (fis.getChannel().size() == 0) {
                    LogUtils.error(TAG, "The FileInputStream has no content!");
                    return null;
                } else {
                    content = new byte[fis.available()];
                    fis.read(content);
                }
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
                return null;
            } catch (IOException ioException) {
                ioException.printStackTrace();
                return null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        // A return inside finally replaces the normal result, so a failed close
                        // yields null even after a full read.
                        return null;
                    }
                }
            }
            return content;
        }
    }
}
