/*
 * Renders one row of a country picker: the local and English names, the dialling code with a plus
 * sign, a flag image loaded by URL, and divider lines that depend on the row position. bind fills
 * everything from a CountryData and then aligns both names to the layout direction, right or left.
 * The view fields must already be filled by the subclass that inflates item_country.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.model.CountryData;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_country)
public class CountryAdapterItem extends RelativeLayout {

    @App
    MainApp mApp;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    @ViewById(R.id.img_flag)
    CGImageView imgFlag;

    @ViewById(R.id.txt_name_en)
    TextView txtNameEn;

    @ViewById(R.id.txt_name_local)
    TextView txtNameLocal;

    @ViewById(R.id.txt_country_code)
    TextView mCountryCode;

    @ViewById(R.id.letter_line)
    View mLetterLine;

    @ViewById(R.id.country_line)
    View mCountryLine;

    public CountryAdapterItem(Context context) {
        super(context);
    }

    public void bind(CountryData c, int position) {
        String enName = c.getNameEn();
        String localName = c.getNameLocal();
        // The English name is hidden when it equals the local name, so the same name is not shown
        // twice.
        txtNameEn.setVisibility(enName.equals(localName) ? GONE : VISIBLE);

        txtNameLocal.setText(localName);
        txtNameEn.setText(enName);

        mCountryCode.setText("+" + c.getCode());

        // The first row hides both dividers. Other rows show only the country line and do not
        // change mLetterLine.
        if (position == 0) {
            mCountryLine.setVisibility(GONE);
            mLetterLine.setVisibility(GONE);
        } else {
            mCountryLine.setVisibility(VISIBLE);
        }

        setCountryFlagImage(c);

        setTextLayoutDirection(txtNameEn);
        setTextLayoutDirection(txtNameLocal);
    }

    /************************************** private *****************************************/

    private void setCountryFlagImage(CountryData country) {
        // A null abbreviation is replaced with an empty string, so the flag file name is still
        // built as abbreviation_code; for example, abbreviation CN and code 86 give CN_86.png.
        String abb = country.getAbb();
        abb = (abb == null ? "" : abb);

        String flagImageUrl = String.format("http://cdn.example/flag/%s.png", abb + "_" + country.getCode());
        imgFlag.load(flagImageUrl, ImageLoadType.ORIGINAL);
    }

    private void setTextLayoutDirection(TextView txt) {
        // Configuration.getLayoutDirection exists only from API 17, so older devices keep the
        // gravity set in the layout.
        if (Build.VERSION.SDK_INT > 16) {
            int language = getResources().getConfiguration().getLayoutDirection();
            // In a right-to-left layout both names are aligned right; in any other layout they are
            // aligned left.
            txt.setGravity(language == View.LAYOUT_DIRECTION_RTL ? Gravity.RIGHT : Gravity.LEFT);
        }
    }

}
