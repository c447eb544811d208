/*
 * Shows and edits the single stored profile row: on the first view creation it loads the first
 * TblProfile row, or saves a new empty one when the table has none, and copies its fields into the
 * form. Gender taps, the date picker sheet and the province dialog change the form and the gender
 * and state fields, but nothing reaches the database until saveProfileToDb copies the form back
 * into the same profile object and saves it. findViews must run before initDatas and initViews,
 * and initDatas must run before initViews, since initViews reads profile and state.
 */
package com.lanravik.crbt2.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.lanravik.crbt2.BaseFragment;
import com.lanravik.crbt2.R;
import com.lanravik.crbt2.adapters.AdapterSimpleList;
import com.lanravik.crbt2.dbModels.TblProfile;
import com.lanravik.crbt2.dialogs.DialogGetState;
import com.lanravik.crbt2.utils.Typefaces;
import com.lanravik.crbt2.utils.Utils;
import com.lanravik.crbt2.utils.calendar.PersianDatePicker;

public class FragmentProfile extends BaseFragment {
    /**
     * Gender codes stored in the profile; GENDER_UNDETERMINED is the starting value of gender and
     * stays when the stored gender matches neither of the other two.
     */
    private static final int GENDER_FEMALE = 0 ;
    private static final int GENDER_MALE = 1 ;
    private static final int GENDER_UNDETERMINED = 2 ;
    /**
     * Cached root view; onCreateView builds it once and returns the same instance on later calls,
     * so the setup below runs only one time.
     */
    private View view;

    LinearLayout layoutMale, layoutFemale;
    AppCompatEditText edittextReferralCode, edittextProvince, edittextCountry, edittextBirthDate
            , edittextPhoneNumber;

    TblProfile profile;

    /**
     * Current selection, written to the profile only by saveProfileToDb.
     */
    int gender = GENDER_UNDETERMINED;
    /**
     * Province as a 1-based index into R.array.CRBT_states, where 0 means none is chosen; for
     * example, state 3 shows array entry 2.
     */
    int state = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_crbt_profile, container, false);
            Utils.overrideFonts(getActivity(), view, Typefaces.get(getActivity(), "iransans"));
            findViews(view);
            // Must run before initViews, which reads profile and state.
            initDatas();
            initViews();
        }
        return view;
    }

    private void findViews(View view) {
        edittextBirthDate = (AppCompatEditText) view.findViewById(R.id.edittxt_profile_birth_date);
        edittextCountry = (AppCompatEditText) view.findViewById(R.id.edittxt_profile_country);
        edittextPhoneNumber = (AppCompatEditText) view.findViewById(R.id.edittxt_profile_phone_number);
        edittextProvince = (AppCompatEditText) view.findViewById(R.id.edittxt_profile_province);
        edittextReferralCode = (AppCompatEditText) view.findViewById(R.id.edittxt_profile_referral_code);
        layoutMale = (LinearLayout) view.findViewById(R.id.layout_profile_male);
        layoutFemale = (LinearLayout) view.findViewById(R.id.layout_profile_female);
    }

    private void initViews() {
        setupGenderSelect();
        // The stored text is whatever saveProfileToDb took from this field, such as the date
        // picker's 1375/03/07.
        edittextBirthDate.setText(profile.getAgeRange());
        edittextPhoneNumber.setText(profile.getPhoneNumber());
        // saveProfileToDb records an empty or non-numeric code as 0, so 0 is left out of the
        // field.
        if (profile.getReferId() > 0)
            edittextReferralCode.setText(profile.getReferId() + "");
        // Only a positive state maps to an array entry, because 0 would give index -1.
        if (state > 0) {
            edittextProvince.setText(getResources().getStringArray(R.array.CRBT_states)[state - 1]);
        }

        edittextBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view is the birth date field itself, so the picked date goes
                // straight into it.
                getDate((EditText) view);
            }
        });
        edittextProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getState();
            }
        });
        // Any stored value other than male or female leaves both options unhighlighted and keeps
        // gender at its default.
        if (profile.getGender() == GENDER_MALE)
            selectGenderMale();
        else if (profile.getGender() == GENDER_FEMALE)
            selectGenderFemale();
    }

    private void initDatas() {
        // The database must be set up before the queries below.
        ActiveAndroid.initialize(getActivity());
        // When the table is empty, a blank row is saved first so that later saves update that row;
        // otherwise the first row is used.
        if (new Select().from(TblProfile.class).count() == 0) {
            initProfile();
        } else {
            getProfile();
        }
        // state is copied out so the province dialog can change it without touching profile until
        // saving.
        state = profile.getState();
    }

    private void initProfile() {
        profile = new TblProfile();
        profile.save();
    }

    private void getProfile() {
        profile = new Select().from(TblProfile.class).execute().get(0);
    }

    /**
     * Opens a bottom sheet with a Persian date picker. Its button closes the sheet and writes the
     * shown date as zero-padded year/month/day; for example, year 1375, month 3, day 7 becomes
     * 1375/03/07.
     */
    private void getDate(final EditText editText) {
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_crbt_date_picker);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButton);
        final PersianDatePicker datePick = (PersianDatePicker) dialog.findViewById(R.id.datePick);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int year = datePick.getDisplayPersianDate().getPersianYear();
                int mon = datePick.getDisplayPersianDate().getPersianMonth();
                int day = datePick.getDisplayPersianDate().getPersianDay();
                editText.setText(String.format("%1$04d/%2$02d/%3$02d", year, mon, day));
            }
        });
        dialog.show();
    }

    private void getState() {
        final DialogGetState dialogGetState = new DialogGetState(getActivity());
        dialogGetState.setOnItemClickListener(new AdapterSimpleList.OnItemClickListener() {
            @Override
            public void onClick(int position, String text) {
                // Positions start at 0, but state keeps 0 for no choice, so the first entry is
                // stored as 1.
                state = position + 1;
                edittextProvince.setText(text);
                dialogGetState.dismiss();
            }
        });
        dialogGetState.show();
    }

    private void setupGenderSelect() {
        layoutFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGenderFemale();
            }
        });
        layoutMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGenderMale();
            }
        });
    }

    /**
     * Each gender layout must hold its icon as child 0 and its label as child 1. This highlights
     * the male pair, resets the female pair to the plain icon and primary color, and records the
     * choice.
     */
    private void selectGenderMale() {
        ((ImageView) layoutMale.getChildAt(0)).setImageResource(R.drawable.ic_male_selected);
        ((TextView) layoutMale.getChildAt(1)).setTextColor(ContextCompat.getColor(getActivity(), R.color.CRBTtextColorAction));
        ((ImageView) layoutFemale.getChildAt(0)).setImageResource(R.drawable.ic_female);
        ((TextView) layoutFemale.getChildAt(1)).setTextColor(ContextCompat.getColor(getActivity(), R.color.CRBTtextColorPrimary));
        gender = GENDER_MALE;
    }

    /**
     * Mirror of selectGenderMale with the roles of the two layouts swapped.
     */
    private void selectGenderFemale() {
        ((ImageView) layoutFemale.getChildAt(0)).setImageResource(R.drawable.ic_female_selected);
        ((TextView) layoutFemale.getChildAt(1)).setTextColor(ContextCompat.getColor(getActivity(), R.color.CRBTtextColorAction));
        ((ImageView) layoutMale.getChildAt(0)).setImageResource(R.drawable.ic_male);
        ((TextView) layoutMale.getChildAt(1)).setTextColor(ContextCompat.getColor(getActivity(), R.color.CRBTtextColorPrimary));
        gender = GENDER_FEMALE;
    }

    /**
     * Copies the form and the gender and state fields into the loaded profile and saves it. It
     * must not be called before onCreateView has run, since profile and the fields are set there.
     */
    public void saveProfileToDb(){
        profile.setGender(gender);
        profile.setAgeRange(edittextBirthDate.getText().toString());
        profile.setState(state);
        try {
            // An empty or non-numeric code makes parseInt throw, so 0 is stored instead, which
            // initViews then shows as an empty field.
            profile.setReferId(Integer.parseInt(edittextReferralCode.getText().toString()));
        }catch (Exception ex){
            profile.setReferId(0);
        }
        profile.setPhoneNumber(edittextPhoneNumber.getText().toString());
        profile.save();
    }
}
