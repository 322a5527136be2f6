/*
 * Loads the user's costume list and keeps local costume records in step with the server, reporting
 * to an ICostumeView. readCostumeData first shows what the database holds, or a default "zhi"
 * costume when it is empty. It then stores the server's list, with each entry's position as its
 * index, and shows the list again. checkCostumeUpdate fetches info for a name with no database
 * row, limited per name by a static map of last-check times. updateCostume downloads and unzips a
 * new version with the inherited downloadAndUnzipFile and then calls divideJsonFile.
 */
package me.torrenor.mobileedu.actions;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torrenor.mobileedu.actions.interfaces.ICostumeAction;
import me.torrenor.mobileedu.actions.interfaces.ICostumeView;
import me.torrenor.mobileedu.database.entity.CostumeTable;
import me.torrenor.mobileedu.gameengine.bone.BoneUtils;
import me.torrenor.mobileedu.gameengine.bone.DBProjectFactory;
import me.torrenor.mobileedu.handler.CostumHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.ICostum;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.protocol.CostumeInfoResult;
import me.torrenor.mobileedu.net.protocol.CostumeResult;
import me.torrenor.mobileedu.util.FuncList;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.ViewInterface;

@EBean
public class CostumeActions
        extends BaseActions
        implements ICostumeAction
{
    @Bean(CostumHandler.class)
    ICostum costumHandler;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @ViewInterface
    ICostumeView view;

    @Bean
    DBProjectFactory dbProjectFactory;

    @Bean(BoneUtils.class)
    BoneUtils boneUtils;

    @Bean(value = NetHandler.class, invocationHandler = NetHandlerRetryInvocationHandler.class)
    INetHandler netHandler;

    /**
     * Last check time in milliseconds per costume name; it is static, so the limit holds across
     * all instances.
     */
    private static Map<String, Long> mapCostumeUpdate = new HashMap<>();
    /**
     * One hour: 1 * 60 * 60 * 1000 = 3,600,000 ms between checks of the same name.
     */
    private static long MIN_CHECKUPDATE = 1 * 60 * 60 * 1000;

    @Override
    @Background
    public void readCostumeData() {
        Map<String, CostumeTable> mapCostumes = new HashMap<>();
        // The local list reaches the view before the network call; if the server returns null or
        // no costumes, that is the view's only update.
        List<CostumeTable> costumes = readCostumesFromDb();
        FuncList.from(costumes).iterate(costume -> mapCostumes.put(costume.getId(), costume));
        CostumeResult result = netHandler.getMyCostumes();
        if (result != null && result.getCostumes() != null && result.getCostumes().length > 0) {
            for (int i = 0; i < result.getCostumes().length; i++) {
                CostumeTable ct = result.getCostumes()[i];
                // Each server entry's array position becomes its index, so the third costume gets
                // index 2.
                ct.setIndex(i);
                dbHandler.addCostume(ct);
            }
            // Reading again shows the merged database contents; the returned list is not needed
            // here.
            readCostumesFromDb();
        }
    }

    /**
     * An empty list gets the default costume added for display only, and that costume is not
     * written to the database. A null list is returned without calling the view.
     */
    private List<CostumeTable> readCostumesFromDb() {
        List<CostumeTable> costumes = dbHandler.getAllCostumes();
        if (costumes != null) {
            if (costumes.size() == 0)
                costumes.add(getDefaultCostume());
            view.showCostumes(costumes);
        }
        return costumes;
    }

    /**
     * Builds an in-memory row for the built-in "zhi" costume from its thumbnail, with version 0
     * and an empty download URL; it throws if costumHandler cannot supply that costume.
     */
    private CostumeTable getDefaultCostume() {
        Costume defaultCostume = costumHandler.getCostum("zhi");
        if (defaultCostume == null)
            throw new RuntimeException("Must have default costume: zhi");
        CostumeTable ct = new CostumeTable();
        ct.setDownloadUrl("");
        ct.setVersion(0);
        ct.setThumbnail(defaultCostume.getThumbnail());
        ct.setId("zhi");
        return ct;
    }

    @Override
    @Background(serial = "costume_update")
    public void checkCostumeUpdate(String costumeName) {
        Costume costume = costumHandler.getCostum(costumeName);
        CostumeTable costumeTable;
        CostumeInfoResult costumeResult;
        // An empty or null name returns before any limit check or network work.
        if (TextUtils.isEmpty(costumeName) ){
            return ;
        }
        // A costume already present locally is reported to the view at once, with false as the
        // flag, before any check.
        if (costume != null){
                view.costumeUpdateSuccess(costumeName,false);
        }
        //check update to much
        Long lastUpdate = mapCostumeUpdate.get(costumeName);
        // For example, a check recorded 30 minutes ago returns here, while one older than 60
        // minutes goes on.
        if (lastUpdate != null
                && System.currentTimeMillis() - lastUpdate < MIN_CHECKUPDATE) {
            Utils.debugFormat("Costume check update too much:%s ", costumeName);
            return;
        }

        Utils.debugFormat("Costume check update:%s ", costumeName);

        // Only a name with no database row leads to a server request; the time is recorded only on
        // that path.
        costumeTable = dbHandler.getCostume(costumeName);
        if (costumeTable == null) {
            costumeResult = netHandler.getCostumeInfo(costumeName);
            if (costumeResult == null || costumeResult.getCostume() == null) {
                return;
            }
            costumeTable = new CostumeTable(costumeResult);
            // A failed insert is only logged; the check time is still recorded below, so the name
            // is held back either way.
            try {
                dbHandler.addCostume(costumeTable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mapCostumeUpdate.put(costumeName, System.currentTimeMillis());
        }
        if (costume != null && costume.getVersion() != costumeTable.getVersion()) {
        }
        Utils.debugFormat("Costume check update over:%s ", costumeName);
    }

    /**
     * Skips the built-in "zhi", and skips a local costume whose database row is missing or has the
     * same version. Otherwise it downloads the archive into the costume path, adding the version
     * as a query string, so version 3 fetches url?3. The server's hash goes to the MD5 check.
     */
    private void updateCostume(String name) {
        CostumeInfoResult result;
        if (name.equals("zhi"))
            return;
        try {
            Costume costume = costumHandler.getCostum(name);
            if (costume != null) {
                CostumeTable ct = dbHandler.getCostume(name);
                if (ct == null || costume.getVersion() == ct.getVersion())
                    return;
            }
            view.costumeDownloading();
            result = netHandler.getCostumeInfo(name);
            if (result != null && result.getCostume() != null) {

                downloadAndUnzipFile(costumHandler.getCostumePath(name)
                        , result.getCostume().getDownloadUrl() + "?" + result.getCostume().getVersion()
                        , result.getCostume().getHashcode()
                );


                mapCostumeUpdate.put(name, System.currentTimeMillis());
                view.costumeUpdateSuccess(name,true);

                // costume is the lookup made before the download and is null for a costume not yet
                // present; divideJsonFile gets a new lookup made after unzipping.
                dbProjectFactory.costumeUpdate(costume);
                divideJsonFile(costumHandler.getCostum(name));
            } else {
                view.costumeUpdateFail(name);
            }
            mapCostumeUpdate.put(name, System.currentTimeMillis());
        } catch (Exception e) {
            view.costumeUpdateFail(name);
            e.printStackTrace();
        }
    }

    @Override
    @Background
    public void divideJsonFile(Costume costume) {
        boneUtils.divideJson(costume);
    }
}
