/*
 * Lets the user choose a line type from the session's indexes and returns its id. onCreate takes
 * the starting id from LTYPEID, falling back to 0 when the extra is missing or invalid. It fills
 * the list with the session's indexes through a CadLineTypeAdapter. It then calls selectLineType,
 * which stores the choice, shows its name and makes the list rebind. OK returns a result only when
 * GridConverter accepts the chosen id.
 */
package com.bratania.cube;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import cad.model.CadDocument;
import util.CoordOriginWriter;
import app.project.MainController;
import app.util.GridConverter;

import java.util.ArrayList;
import java.util.Arrays;

public class ChooseCADLineTypeActivity extends GeoBaseActivity {

  private CadDocument lineTypeTable;
  LayoutInflater inflater;
  private android.widget.ListView lineTypeList;
  private boolean hideLogicTypes;
  int selectedType;
  private ArrayAdapter<Integer> adapter;
  View.OnClickListener itemClickListener;

  /**
   * The adapter is built with this activity, so notifyDataSetChanged at the end makes it rebind
   * its rows after selectedType changes.
   */
  final void selectLineType(int index) {

    selectedType = index;

    // Show the name of the selected line type
    TextView tv = (TextView) findViewById(R.id.textViewSelectedLType);

    if (tv != null) {
      String sname = CoordOriginWriter.getLineTypeName(this.getBaseContext(), selectedType);
      tv.setText(sname);
    }

    adapter.notifyDataSetChanged();
  }

  @Override
  public void onClick(View view) {

    switch (view.getId()) {
      // System buttons
      case R.id.button_back:
      case R.id.button_cancel:
        this.finish();
        break;

      // end of System

      case R.id.button_ok:
      case R.id.button_ok2:

        // An invalid id leaves the screen open and returns nothing, so the click has no effect.
        if (GridConverter.isValidLineType(selectedType)) {

          Intent result = new Intent();

          Bundle bundle = this.getIntent().getExtras();

          if (bundle != null)
            result.putExtras(bundle);

          result.putExtra("LTYPEID", selectedType);

          setResult(Activity.RESULT_OK, result);

          finish();
        }

        break;

      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    this.setContentView(R.layout.activity_choose_cadline_type);

    lineTypeTable = MainController.getInstance().getSession();

    inflater = LayoutInflater.from(getApplicationContext());
    lineTypeList = (android.widget.ListView) findViewById(R.id.ltypeList);
    hideLogicTypes = false;

    // This local shadows the field. The field is set only when selectLineType runs at the end of
    // onCreate.
    int selectedType = 0;

    Intent data = this.getIntent();
    if (data != null) {
      // -2 marks a missing extra. It then fails the validity check and becomes 0.
      selectedType = data.getIntExtra("LTYPEID", -2);

      if (!GridConverter.isValidLineType(selectedType))
        selectedType = 0;

      hideLogicTypes = data.getBooleanExtra("HIDELOGICTYPES", false);
    }

    itemClickListener = new CadLineTypeClickListener(this);

    Integer[] arr = lineTypeTable.getIndexes();
    // Copied into an ArrayList because Arrays.asList gives a fixed-size view over the array.
    ArrayList<Integer> itemList = new ArrayList<Integer>(Arrays.asList(arr));
    adapter = new CadLineTypeAdapter(this, this, R.layout.item_cadlinetypelist, itemList);
    lineTypeList.setAdapter(adapter);

    bindClickListener(R.id.button_back);
    bindClickListener(R.id.button_cancel);
    bindClickListener(R.id.button_ok);
    bindClickListener(R.id.button_ok2);

    setViewVisibility(R.id.layoutLogicLTypes, hideLogicTypes ? View.GONE : View.VISIBLE);

    selectLineType(selectedType);
  }
}
