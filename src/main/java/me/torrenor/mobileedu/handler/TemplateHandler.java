/*
 * Builds the list of face-beauty templates from resource arrays and applies the chosen template
 * and its strength to the camera. Template data are built once per instance and cached both as a
 * list and as a map keyed by template index. Lookups by index fill that cache on first use. The
 * selected index and the strength map text are saved in FaceBeautySP preferences, while current
 * strengths per alias are read from the camera handler's template map.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.ITemplateData;
import me.torrenor.mobileedu.model.TemplateData;
import me.torrenor.mobileedu.sp.FaceBeautySP_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class TemplateHandler implements ITemplateData {

    @RootContext
    Context context;

    @Pref
    FaceBeautySP_ faceBeautySp;

    @Bean(CameraHandler.class)
    ICamera cameraHandler;

    /**
     * Both caches are filled together by getAllTemplateData. A null list means the data have not
     * been built yet.
     */
    private List<TemplateData> datas = null;
    private Map<Integer, TemplateData> datasMap = new HashMap<>();

    @Override
    public List<TemplateData> getAllTemplateData() {

        if (datas != null) {
            return datas;
        }

        datas = new ArrayList<>();

        // The four resource arrays are read by position. Entry i of names, alias, indexs and
        // colors must describe the same template, and each array needs at least as many entries as
        // names.
        String[] names = context.getResources().getStringArray(R.array.beauty_template_names);
        String[] alias = context.getResources().getStringArray(R.array.beauty_template_alias);
        int[] indexs = context.getResources().getIntArray(R.array.beauty_template_indexs);
        // The selected flag is computed only during this first build. Later setTemplateStength
        // calls do not change it on the cached objects.
        int selectedIndex = faceBeautySp.templateIndex().get();
        Map<String, Integer> strengthMap = cameraHandler.getBeautyTemplateMap();
        int[] colors = context.getResources().getIntArray(R.array.template_colors);
        for (int i = 0; i < names.length; i++) {

            Integer strength = strengthMap.get(alias[i]);
            if (strength == null) {
                // Aliases with no strength in the camera handler's map fall back to 86.
                strength = 86;
            }

            // The icon name is built from the alias, so alias "x" gives
            // "font_img_beauty_filter_x".
            TemplateData data = new TemplateData(indexs[i], names[i], alias[i], "font_img_beauty_filter_" + alias[i],
                    indexs[i] == selectedIndex, false, strength, colors[i]);
            datas.add(data);

            // A repeated index overwrites the earlier map entry, while the list keeps both
            // entries.
            datasMap.put(indexs[i], data);

        }

        return datas;
    }

    @Override
    public void setTemplateStength(int index, int strength) {

        // The index must name a known template, because a null lookup here fails on getAlias.
        TemplateData data = getTemplateDataByIndex(index);
        // Saves the selected index together with the text of the whole strength map, after the new
        // value is put into it, in one apply call.
        faceBeautySp.edit().templateIndex().put(index).templateValue().put(
                setTemplateValue(data.getAlias(), strength)).apply();

        int light = faceBeautySp.lightLevel().get();

        // The saved light level is applied before the template, with -1 as the first argument.
        cameraHandler.setFaceBeautyColorAndLight(-1, light);

        cameraHandler.setFaceBeautyTemplate(index, strength);
    }

    @Override
    public void updateTemplate() {
        int index = faceBeautySp.templateIndex().get();
        TemplateData data = getTemplateDataByIndex(index);
        if (data == null) {
            return;
        }

        int light = faceBeautySp.lightLevel().get();

        cameraHandler.setFaceBeautyColorAndLight(-1, light);
        // The strength from the camera handler's map takes priority. The strength stored in the
        // template data is used only when the map has no entry for the alias.
        Integer strength = cameraHandler.getBeautyTemplateMap().get(data.getAlias());
        if (strength == null) {
            strength = data.getStrength();
        }
        cameraHandler.setFaceBeautyTemplate(data.getIndex(), strength);
    }

    private TemplateData getTemplateDataByIndex(int index) {
        // An empty map triggers the build. If the resource arrays are empty, the map stays empty
        // and the lookup returns null.
        if (datasMap.size() == 0) {
            getAllTemplateData();
        }
        return datasMap.get(index);

    }


    /**
     * Puts the value into the map returned by getBeautyTemplateMap and returns that map's toString
     * text as the stored preference value.
     */
    private String setTemplateValue(String key, int value) {
        Map<String, Integer> map = cameraHandler.getBeautyTemplateMap();
        map.put(key, value);
        return map.toString();
    }
}
