/*
 * Finds costume and background folders on disk and wraps them as Costume and CostumeBackground
 * objects. Costumes are looked up under the "roles/" subfolder of the file handler's COSTUM
 * directory, with a data-directory copy tried when the primary folder is missing. Backgrounds come
 * from the "backgrounds/" subfolder, falling back to the custom background path saved in
 * CostumSP_. newCustomBackground copies a picked file into that folder, deletes the previously
 * saved custom file and records the new path. Lookup failures and caught exceptions are logged,
 * and the method then returns null.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.handler.interfaces.ICostum;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.model.CostumeBackground;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IFile;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class CostumHandler implements ICostum {

    public static final String DEFAULT_COSTUME = "zhi";
    public static final String DEFAULT_PROJECT = "zhi";
    public static final String DEFAULT_BACKGROUND = "01";

    /**
     * Animation action codes; the AnimationAction annotation at the end of the class limits
     * annotated ints to these eight values.
     */
    public final static int BREATH = 0;
    public final static int TOUCH = 1;
    public final static int VIDEO_OPEN = 2;
    public final static int VIDEO_CLOSE = 3;
    public final static int PHONE_UP = 4;
    public final static int PHONE_DOWN = 5;
    public final static int PHONE = 6;
    public final static int BYE = 7;

    @RootContext
    Context context;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    @Bean(FileUtils.class)
    IFile fileUtils;

    @Pref
    CostumSP_ costumSP;

    @Override
    public Costume getCostum(String costume) {
        Utils.debug("Costum getCostume: " + costume);
        return readCostum(costume);
    }

    @Override
    public String getCostumePath(String costume) {
        // The path is built whether or not the folder exists, so costume "zhi" always gives
        // <COSTUM dir>roles/zhi; readCostum checks existence.
        return new File(new File(getCostumeRoot()), costume).getAbsolutePath();
    }

    @Nullable
    public String getDataCostumePath(String costume) {
        String rootPath = getDataCostumeRoot();
        return rootPath == null ? null : new File(rootPath, costume).getAbsolutePath();
    }

    private String getCostumeRoot() {
        // Plain string concatenation, so the directory returned by the file handler must end with
        // a separator for "roles/" to become a subfolder.
        return fileHandler.getFileDirByType(IFileHandler.DataDir.COSTUM) + "roles/";
    }

    @Nullable
    private String getDataCostumeRoot() {
        String rootPath = fileHandler.getDataFileDirByType(IFileHandler.DataDir.COSTUM);
        // A null data root is passed on as null so that getDataCostumePath and readDataCostume can
        // detect it.
        return rootPath == null ? null : rootPath + "roles/";
    }

    private Costume readCostum(String costume) {
        Costume result = null;
        try {
            File rootFile = new File(getCostumePath(costume));

            // A missing primary folder is not an error: the data-directory copy is tried, and its
            // result, possibly null, is returned as is.
            if (!rootFile.exists()) {
                Utils.debugFormat("Costum costume not exist path:%s", rootFile.getAbsolutePath());
                return readDataCostume(costume);
            }
            Utils.debugFormat("Costum costume create path:%s", rootFile.getAbsolutePath());
            result = new Costume(costume, rootFile.getAbsolutePath());
        } catch (Exception ex) {
            Utils.debug("Costum costume read error:" + ex.getMessage());
        }
        return result;
    }

    /**
     * Returns null when the data root is unavailable or the costume folder is missing there. It
     * catches nothing itself, but exceptions still land in readCostum's catch.
     */
    private Costume readDataCostume(String costume) {

        Costume result = null;
        String path = getDataCostumePath(costume);
        if (path == null) {
            Utils.debugFormat("Costum costume form data/data not exist path");
        } else {
            File rootFile = new File(path);

            if (!rootFile.exists()) {
                Utils.debugFormat("Costum costume form data/data not exist path:%s", rootFile.getAbsolutePath());
            } else {
                result = new Costume(costume, rootFile.getAbsolutePath());
            }

        }

        return result;
    }

    @Override
    public CostumeBackground getCostumBackground(String background) {
        Utils.debug("Costum getCostumeBackground: " + background);
        return readCostumBackground(fileHandler.getFileDirByType(IFileHandler.DataDir.COSTUM) + "backgrounds/", background);
    }

    @Override
    public CostumeBackground newCustomBackground(String enterPath) {
        String rootPath = fileHandler.getFileDirByType(IFileHandler.DataDir.COSTUM) + "backgrounds/";
        // Only the file name of enterPath is kept, so "/sdcard/pics/a.jpg" is copied to
        // <backgrounds>/a.jpg.
        String filePath = new File(rootPath, new File(enterPath).getName()).getAbsolutePath();

        fileUtils.copyFile(enterPath, filePath);

        //wipe old background
        String oldPath = costumSP.customBackground().get();
        if (oldPath != null) {
            final File oldFile = new File(oldPath);
            // The equality check keeps the file that was just copied: if the new pick has the same
            // name as the saved one, the old path is the new destination.
            if (oldFile.exists() && !oldFile.getAbsolutePath().equals(filePath)) {
                oldFile.delete();
            }
        }

        //update background
        CostumeBackground ret = new CostumeBackground(filePath, filePath);

        // Stores "00" as the selected id. Unless a "00" folder exists, a later
        // getCostumBackground("00") finds nothing and falls back to the customBackground path
        // saved next.
        costumSP.background().put("00");
        costumSP.customBackground().put(ret.getPath());

        return ret;
    }

    private CostumeBackground readCostumBackground(String rootPath, String background) {
        CostumeBackground result = null;
        try {
            File rootFile = new File(new File(rootPath), background);

            if (!rootFile.exists()) {
                Utils.debug("Costum costume background not exist:" + rootFile.getAbsolutePath());
                // The fallback uses the saved custom background whatever name was asked for, so
                // any unknown name resolves to the custom file if it exists.
                rootFile = new File(costumSP.customBackground().get());
                if (!rootFile.exists()) {
                    Utils.debug("Costum costume background not exist:" + costumSP.customBackground().get());
                    return null;
                }
            }

            // The result carries the requested name even when its path came from the
            // custom-background fallback.
            result = new CostumeBackground(background, rootFile.getAbsolutePath());
        } catch (Exception ex) {
            Utils.debug("Costum costume background read error:" + ex.getMessage());
        }
        return result;
    }

    @Override
    public List<Costume> getAllCostum() {
        List<Costume> result = null;
        try {
            String rootPath = getCostumeRoot();
            File rootFile = new File(rootPath);
            // Returns null, not an empty list, when the roles folder is absent; an existing folder
            // with no costume subfolders gives an empty list.
            if (!rootFile.exists()) {
                Utils.debugFormat("Costum costume not exist path:%s", rootFile.getAbsolutePath());
                return null;
            }
            result = new ArrayList<>();
            File[] files = rootFile.listFiles();
            if (files != null) {
                Costume tmpCostume;
                for (File f : files) {
                    // Only subdirectories count as costumes. Each is resolved again by name
                    // through readCostum, which rebuilds the path from the roles root.
                    if (f.isDirectory()) {
                        tmpCostume = readCostum(f.getName());
                        if (tmpCostume != null) {
                            result.add(tmpCostume);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.debug("Costum costume read error:" + ex.getMessage());
            return null;
        }

        return result;
    }

    @Override
    public List<CostumeBackground> getAllBackground() {
        List<CostumeBackground> result = null;
        try {
            String rootPath = fileHandler.getFileDirByType(IFileHandler.DataDir.COSTUM) + "backgrounds/";
            File rootFile = new File(rootPath);
            if (!rootFile.exists()) {
                Utils.debug("Costum background not exist");
                return null;
            }
            result = new ArrayList<>();
            File[] files = rootFile.listFiles();
            if (files != null) {
                CostumeBackground tmpCostumeBackground;
                for (File f : files) {
                    // Only subdirectories count here. Because each one exists,
                    // readCostumBackground never takes its custom-background fallback for them.
                    if (f.isDirectory()) {
                        tmpCostumeBackground = readCostumBackground(rootPath, f.getName());
                        if (tmpCostumeBackground != null) {
                            result.add(tmpCostumeBackground);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.debug("Costum background read error:" + ex.getMessage());
            return null;
        }

        return result;
    }

    /**
     * Lint checks values at source level only; SOURCE retention keeps the annotation out of the
     * class file.
     */
    @IntDef({BREATH, TOUCH, VIDEO_OPEN, VIDEO_CLOSE, PHONE_UP, PHONE_DOWN, PHONE, BYE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationAction {
    }
}
