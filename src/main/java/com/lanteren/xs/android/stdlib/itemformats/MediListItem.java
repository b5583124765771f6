/*
 * Lets a form user keep a list of drugs and store that list as a JSON string answer. Each drug has
 * a name, a dose, a form (pills, drops or capsules) and an amount taken. init loads the list from
 * the prompt's saved answer or, failing that, from a shared variable. It then wires a ListView: a
 * tap opens an amount dialog, a long press opens an edit dialog, and the add button opens the same
 * edit dialog for a new entry. The list, the view and the variable are static, so the dialog
 * fragments change them through static setters and then call refreshListView to redraw, resize and
 * re-serialize. getAnswer writes the JSON back both as the answer and into the shared variable.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.forms.ItemFormat;
import com.lanteren.xs.android.core.fragments.AlertDialogFragment;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.utils.GingerbreadUtil;
import com.lanteren.xs.android.stdlib.itemformats.chronosheet.medilist.Drug;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.StringData;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

@ItemFormatAnnotation(appearance = "com.lanteren.xs.android.stdlib.itemformats.MediListItem", control = "input", datatype = "string", description = "List of medication taken.", name = "Log Medication", weight = "25", visibility = Level.ALPHA, category = "ChronoSheet")
public class MediListItem extends ItemFormat {

    //Constants
    private final String MEDI_LIST_NAME = "MediListItem";

    /**
     * Fragment manager tags for the three dialogs: amount, new drug and edit drug.
     */
    public static final String MEDI_LIST_DIALOG_NAME_TAKEN = "fragment_taken_medicine";
    public static final String MEDI_LIST_DIALOG_NAME_NEW = "fragment_new_medicine";
    public static final String MEDI_LIST_DIALOG_NAME_CHANGE = "fragment_change_medicine";
    /**
     * Drug type codes; they equal the spinner positions in the edit dialog, whose entries are
     * pills, drops and capsules in that order, so a type goes straight into setSelection and comes
     * back from getSelectedItemPosition.
     */
    public static final int MEDI_LIST_TYPE_PILLS = 0;
    public static final int MEDI_LIST_TYPE_DROPS = 1;
    public static final int MEDI_LIST_TYPE_CAPSULES= 2;
    /**
     * Upper bounds of the amount picker per type; for pills the value counts quarter pills, so 40
     * means 10 whole pills, and any other type code uses the default bound.
     */
    public static final int MEDI_LIST_MAX_PILLS = 40;
    public static final int MEDI_LIST_MAX_DROPS = 50;
    public static final int MEDI_LIST_MAX_CAPSULES =10;
    public static final int MEDI_LIST_MAX_DEFAULT = 25;

    /**
     * Bundle keys that carry a row's data from the list listeners into the dialog fragments.
     */
    public static final String MEDI_LIST_BUNDLE_POSITION = "position";
    public static final String MEDI_LIST_BUNDLE_NAME = "mediName";
    public static final String MEDI_LIST_BUNDLE_DOSE = "mediDose";
    public static final String MEDI_LIST_BUNDLE_TYPE = "mediType";
    public static final String MEDI_LIST_BUNDLE_TAKEN = "mediTaken";
    /**
     * Fraction signs appended after the whole count when a pill amount is shown.
     */
    public static final String MEDI_LIST_QUARTER = "\u00BC";
    public static final String MEDI_LIST_HALF = "\u00BD";
    public static final String MEDI_LIST_THREE_FOURTHS = "\u00BE";
    public static final String MEDI_LIST_COLON = ": ";
    /**
     * Starting values for the edit dialog when it is opened for a new drug.
     */
    public static final int MEDI_LIST_INIT_TYPE = 0;
    public static final String MEDI_LIST_INIT_NAME = "";
    public static final String MEDI_LIST_INIT_DOSE = "";
    public static final int MEDI_LIST_INIT_TAKEN = 0;
    public static final String MEDI_LIST_SEPERATOR = " ";

    /**
     * Shared by every instance and by the static dialog fragments, and it is the same object the
     * list adapter wraps, so adds and setter changes show after notifyDataSetChanged; init may
     * replace it with a freshly parsed list, which is why the adapter is created only after
     * loading.
     */
    private static ArrayList<Drug> mediList = new ArrayList();
    static ListView mediListView;
    /**
     * Assigned only in init when the prompt had no answer; while non-null, every refresh mirrors
     * the list as JSON into it.
     */
    private static Variable previousAnswer = null;
    private static Gson gson = new Gson();



    private void setAddButtonOnClickAdapter(Button but){
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = ((AppCompatActivity)context).getSupportFragmentManager();
                NewMedicineDialogFragment newMedicineFragment = new NewMedicineDialogFragment();
                Bundle arguments = new Bundle();
                // Position -1 tells NewMedicineDialogFragment to start with empty fields and
                // append a new drug instead of editing one.
                arguments.putInt(MEDI_LIST_BUNDLE_POSITION, -1);
                newMedicineFragment.setArguments(arguments);
                newMedicineFragment.show(fm, MEDI_LIST_DIALOG_NAME_NEW);
            }
        });
    }

    /**
     * A tap opens the amount dialog with the row position plus the drug's name, type and current
     * amount; the dialog needs the type to choose the picker range and formatter.
     */
    private void setMediListOnClickAdapter(ListView mediListView){
        mediListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentManager fm = ((AppCompatActivity)context).getSupportFragmentManager();
               EnterTakenMedicineDialogFragment takenMedicineFragment = new EnterTakenMedicineDialogFragment();
                takenMedicineFragment.setStyle(0, android.R.style.Theme_Holo_Light_Dialog);
                Bundle arguments = new Bundle();
                arguments.putInt(MEDI_LIST_BUNDLE_POSITION, position);
                arguments.putString(MEDI_LIST_BUNDLE_NAME, ((Drug) getMediList().get(position)).getName());
                arguments.putInt(MEDI_LIST_BUNDLE_TYPE, ((Drug) getMediList().get(position)).getType());
                arguments.putDouble(MEDI_LIST_BUNDLE_TAKEN, ((Drug) getMediList().get(position)).getTaken());
                takenMedicineFragment.setArguments(arguments);
                takenMedicineFragment.show(fm, MEDI_LIST_DIALOG_NAME_TAKEN);
            }
        });
    }

    /**
     * A long press opens the edit dialog with all fields of the drug prefilled; the row position
     * tells the dialog which entry to overwrite.
     */
    private void setMediListOnLongClickAdapter(ListView mediListView){
        mediListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentManager fm = ((AppCompatActivity)context).getSupportFragmentManager();
                NewMedicineDialogFragment changeMedicineFragment = new NewMedicineDialogFragment();
                changeMedicineFragment.setStyle(0, android.R.style.Theme_Holo_Light_Dialog);
                Bundle arguments = new Bundle();
                arguments.putInt(MEDI_LIST_BUNDLE_POSITION, position);
                arguments.putString(MEDI_LIST_BUNDLE_NAME, ((Drug) getMediList().get(position)).getName());
                arguments.putString(MEDI_LIST_BUNDLE_DOSE, ((Drug) getMediList().get(position)).getDose());
                arguments.putInt(MEDI_LIST_BUNDLE_TYPE, ((Drug) getMediList().get(position)).getType());
                arguments.putDouble(MEDI_LIST_BUNDLE_TAKEN, ((Drug) getMediList().get(position)).getTaken());
                changeMedicineFragment.setArguments(arguments);
                changeMedicineFragment.show(fm, MEDI_LIST_DIALOG_NAME_CHANGE);
                // Returning true consumes the long press, so the ordinary click listener does not
                // fire as well.
                return true;
            }
        });
    }

    /**
     * Rows are built by hand in the overridden getView, which never calls the superclass, so the
     * layout id 0 handed to ArrayAdapter is never inflated.
     */
    private void setListAdapter(ListView mediListView){
        

        mediListView.setAdapter(new ArrayAdapter<Drug>(context, 0, mediList){
            @Override
            public View getView(final int position, View v, ViewGroup parent){
                // A recycled row is reused; only a missing row is inflated from the row layout.
                if(v==null){
                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.item_medilist_adapter_medicine, null);
                }
                Drug c = mediList.get(position);
                String str;
                if (c != null) {
                    ((TextView) v.findViewById(R.id.mediName)).setText(c.getName() + " " + "(" + c.getDose() + ")");

                    // The type code becomes a localised label; a code other than 0, 1 or 2 leaves
                    // the label empty.
                    int type = c.getType();
                    String thisType="";
                    switch (type){
                        case MEDI_LIST_TYPE_PILLS:{
                            thisType=getResources().getString(R.string.mediListPills);
                            break;
                        }
                        case MEDI_LIST_TYPE_DROPS:{
                            thisType=getResources().getString(R.string.mediListDrops);
                            break;
                        }
                        case MEDI_LIST_TYPE_CAPSULES:{
                            thisType=getResources().getString(R.string.mediListCapsule);
                            break;
                        }
                    }
                    TextView takenTV= ((TextView) v.findViewById(R.id.mediTaken));
                    int taken=c.getTaken();
                    str=getResources().getString(R.string.mediListTaken)+MEDI_LIST_COLON;
                    // Non-pill amounts are shown as plain integers, while pill amounts are stored
                    // in quarters and shown as whole pills plus a fraction sign.
                    if(c.getType()!=MEDI_LIST_TYPE_PILLS)
                        str+=""+taken;
                    else{
                        // Example: taken 6 gives 6/4 = 1 whole and 6%4 = 2, so the text ends "1
                        // ½"; taken 2 skips the whole part and ends " ½"; taken 0 ends "0".
                        if(taken==0)
                            str+="0";
                        if (taken>=4)
                            str+=taken/4;
                        switch(taken%4){
                            case 1:{
                                str+=MEDI_LIST_SEPERATOR+MEDI_LIST_QUARTER;
                                break;
                            }
                            case 2:{
                                str+=MEDI_LIST_SEPERATOR+MEDI_LIST_HALF;
                                break;
                            }
                            case 3:{
                                str+=MEDI_LIST_SEPERATOR+MEDI_LIST_THREE_FOURTHS;
                                break;
                            }
                        }

                    }

                    takenTV.setText(str + " " + thisType);
                }
                return v;
            }
        });
    }

    /**
     * Sets the list height to the sum of all row heights plus the dividers between rows, so every
     * row shows at once inside the surrounding layout. For example, three rows of 50 px with 2 px
     * dividers give 150 + 2*2 = 154 px. Every row is built and measured on each call.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 for both measure specs asks for the row's natural size with no limit.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /*
    dialog for the case that the drug is already in the list
     */
    public static class EnterTakenMedicineDialogFragment extends AlertDialogFragment {

        /**
         * Row index into the shared list and that drug's type code, both read from the fragment
         * arguments.
         */
        private int position;
        private int type;

        /**
         * Builds an amount picker whose maximum depends on the drug type; OK writes the picked
         * value into the shared list at the row position.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialog = inflater.inflate(R.layout.item_medilist_dialog_fragment_enter_taken_medicine, null);
            position = getArguments().getInt(MEDI_LIST_BUNDLE_POSITION);
            type=getArguments().getInt(MEDI_LIST_BUNDLE_TYPE);
            final NumberPicker mediTaken = (NumberPicker) dialog.findViewById(R.id.mediTaken);
            mediTaken.setMinValue(0);
            // For pills the picker value counts quarters and the formatter shows whole pills and a
            // fraction, so value 5 reads "1  ¼" and the maximum 40 reads "10 ".
            if(type==MEDI_LIST_TYPE_PILLS){
                NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        int quarters = value / 4;
                        String tmpStr="";
                        if(quarters>0)
                            tmpStr=quarters+" ";
                        switch(value%4){
                            case 1:
                                tmpStr += " "+ MEDI_LIST_QUARTER;
                                break;
                            case 2:
                                tmpStr += " "+ MEDI_LIST_HALF;
                                break;
                            case 3:
                                tmpStr += " "+ MEDI_LIST_THREE_FOURTHS;
                                break;
                        }
                        return tmpStr;
                    }
                };
                mediTaken.setFormatter(formatter);
                mediTaken.setMaxValue(MEDI_LIST_MAX_PILLS);
            }else if(type==MEDI_LIST_TYPE_DROPS){
                mediTaken.setMaxValue(MEDI_LIST_MAX_DROPS);
            }else if (type==MEDI_LIST_TYPE_CAPSULES){
                mediTaken.setMaxValue(MEDI_LIST_MAX_CAPSULES);
            }else{
                mediTaken.setMaxValue(MEDI_LIST_MAX_DEFAULT);
            }

            AlertDialog.Builder dialogueBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            dialogueBuilder.setView(dialog);
            dialogueBuilder.setTitle(getResources().getString(R.string.mediListDialogNameTaken));
            dialogueBuilder.setPositiveButton(getResources().getString(R.string.ok),
                    (di, i) -> {
                        int value = mediTaken.getValue();
                        // The picked amount is stored first, so the refresh that follows redraws
                        // the row and, when the shared variable is set, updates its JSON.
                        setMedicineTaken(position, value);
                        refreshListView();
                        di.dismiss();
                    });

            dialogueBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                    (di, i) -> {
                        di.dismiss();
                    });
            AlertDialog alert = dialogueBuilder.create();
            // Buttons are coloured in the show listener, when the dialog's buttons exist.
            alert.setOnShowListener(dialog1 -> {
                AlertDialog dialog12 = (AlertDialog) dialog1;
                dialog12.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary_color));
                dialog12.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary_color));
            });
            return (Dialog) alert;
        }
    }

    /*
    Dialog for the creation of a standart drug or for changing the drug data
     */
    public static class NewMedicineDialogFragment extends AlertDialogFragment {

        /**
         * Field values shown in the dialog, either the initial ones or those of the drug at
         * position.
         */
        private int type;
        private String name, dose;
        private int position;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialog = inflater.inflate(R.layout.item_medilist_dialog_fragment_new_medicine, null);

            // Position -1 means a new drug with initial values; any other position prefills the
            // fields from the arguments.
            position = getArguments().getInt(MEDI_LIST_BUNDLE_POSITION);
            if (position == -1){
                name = MEDI_LIST_INIT_NAME;
                dose = MEDI_LIST_INIT_DOSE;
                type = MEDI_LIST_INIT_TYPE;
            } else {
                name = getArguments().getString(MEDI_LIST_BUNDLE_NAME);
                dose = getArguments().getString(MEDI_LIST_BUNDLE_DOSE);
                type = getArguments().getInt(MEDI_LIST_BUNDLE_TYPE);
            }

            final EditText mediName = (EditText) dialog.findViewById(R.id.mediName);
            mediName.setText(name);

            final Spinner mediType = (Spinner) dialog.findViewById(R.id.mediType);
            String[] mediTypes = {getResources().getString(R.string.mediListPills)
                                ,getResources().getString(R.string.mediListDrops)
                                ,getResources().getString(R.string.mediListCapsule)};
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mediTypes); //selected item will look like a spinner set from XML
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mediType.setAdapter(spinnerArrayAdapter);
            // The type code doubles as the spinner index.
            mediType.setSelection(type);

            final EditText mediDose = (EditText) dialog.findViewById(R.id.mediDose);
            mediDose.setText(dose);

            AlertDialog.Builder dialogueBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            dialogueBuilder.setView(dialog);
            dialogueBuilder.setTitle(getResources().getString(R.string.mediListDialogNameTaken));

            dialogueBuilder.setPositiveButton(getResources().getString(R.string.ok),
                    (di, i) -> {
                        // Name and dose must both be non-empty; otherwise only a warning toast is
                        // shown and the list is not changed.
                        if (!mediName.getText().toString().isEmpty() & !mediDose.getText().toString().isEmpty()) {
                            if (position == -1) {
                                // A new drug starts with amount 0, and its type is the selected
                                // spinner position.
                                Drug drug = new Drug(mediName.getText().toString(), mediDose.getText().toString(), mediType.getSelectedItemPosition(), 0);
                                addMedicine(drug);
                            }
                            else {
                                // Editing overwrites name, dose and type in place and keeps the
                                // stored amount.
                                setMedicineName(position, mediName.getText().toString());
                                setMedicineDose(position, mediDose.getText().toString());
                                setMedicineType(position, mediType.getSelectedItemPosition());
                                }
                            refreshListView();
                            getDialog().dismiss();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.mediListDialogWarningIncomplete), Toast.LENGTH_SHORT).show();
                        }
                    });

            dialogueBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                    (di, i) -> {
                        di.dismiss();
                    });
            AlertDialog alert = dialogueBuilder.create();
            alert.setOnShowListener(dialog1 -> {
                AlertDialog dialog12 = (AlertDialog) dialog1;
                dialog12.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary_color));
                dialog12.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary_color));
            });
            return (Dialog) alert;
        }
    }
    /*
    overgive the current saved medicine list
     */
    static ArrayList getMediList(){
        return mediList;
    }

    /**
     * The static mutators are how the dialog fragments change the list; positions are list indexes
     * from the clicked row, and an index outside the list throws IndexOutOfBoundsException.
     */
    public static void addMedicine(Drug drug){
        mediList.add(drug);
    }

    public static void setMedicineTaken(int position, int taken){
        mediList.get(position).setTaken(taken);
    }

    public static void setMedicineDose(int position, String dose){
        mediList.get(position).setDose(dose);
    }

    public static void setMedicineType(int position, int type){
        mediList.get(position).setType(type);
    }

    public static void setMedicineName(int position, String name){
        mediList.get(position).setName(name);
    }

    /**
     * Redraws the rows from the shared list, recomputes the list height, and mirrors the JSON into
     * previousAnswer when it is set. It needs init to have assigned mediListView first.
     */
    public static void refreshListView(){
        ((BaseAdapter)mediListView.getAdapter()).notifyDataSetChanged();
        MediListItem.setListViewHeightBasedOnChildren(mediListView);
        if(previousAnswer!=null)
            previousAnswer.setValue(gson.toJson(mediList));
    }

    public MediListItem(Context context, FormEntryPrompt prompt, IFormController fc) {
        super(context, prompt, fc);

    }


    @Override
    public void init(){
        super.init();

        //Layout Initializations
        LinearLayout classLayout = new LinearLayout(context);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customlayout = mInflater.inflate(R.layout.item_medilist_layout, classLayout, true);
        // Emptied first, so nothing from an earlier instance remains if neither the answer nor the
        // variable supplies a list.
        mediList.clear();
        //The List
        mediListView = ((ListView)customlayout.findViewById(R.id.mediListView));
        // The TypeToken keeps the generic element type, so Gson builds Drug objects.
        Type type = new TypeToken<ArrayList<Drug>>() {}.getType();
        // A saved answer wins; the shared variable is looked up only when the prompt has no
        // answer, and only then is previousAnswer reassigned. In both cases mediList is replaced
        // by a new parsed list.
        if(mPrompt.getAnswerValue()!=null){
            mediList = gson.fromJson(mPrompt.getAnswerText(), type);
        }else { //find variable only if not coming back to the page
            previousAnswer = Variables.getInstance().get(MEDI_LIST_NAME);
            if (previousAnswer != null) {
                mediList = gson.fromJson(previousAnswer.getValue(), type);
            }
        }
        // The adapter is attached after loading because ArrayAdapter keeps the list object it was
        // given.
        setListAdapter(mediListView);
        setMediListOnClickAdapter(mediListView);
        setMediListOnLongClickAdapter(mediListView);
        //The Add-Button
        Button addButton = (Button) customlayout.findViewById(R.id.addButton);
        GingerbreadUtil.forceLowerCaseTitleOnButton(addButton);
        setAddButtonOnClickAdapter(addButton);
        //Add Layout to parent View
        addView(customlayout);
        // The final refresh sizes the list to the loaded rows.
        refreshListView();

    }


    @Override
    public IAnswerData getAnswer() {

        // Serializes the list and saves it in the shared variable, creating that variable on first
        // use, so a later init with no answer can reload the list.
        String ret = gson.toJson(mediList);
        //find variable
        Variable v = Variables.getInstance().get(MEDI_LIST_NAME);
        if (v == null) {
            v = new Variable(MEDI_LIST_NAME, ret, "String", false);
            Variables.getInstance().put(MEDI_LIST_NAME, v);
        } else   //set value to variable
            v.setValue(ret);

        return new StringData(ret);
    }


    @Override
    public void clearAnswer() {

    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {

    }

    /**
     * The list takes no typed input, so focusing only hides the soft keyboard for this view's
     * window.
     */
    @Override
    public void setFocus(Context context) {
        // Hide the soft keyboard
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void destroy(Context context) {

    }
}
