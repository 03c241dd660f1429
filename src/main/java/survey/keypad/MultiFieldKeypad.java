/*
 * Implements a floating numeric keypad that edits one to three numbers side by side. Per-field
 * values, limits and decimal counts live in parallel arrays sized by setFieldCount. Key presses
 * build the number for the selected field in inputValue, negative and decimalDigits, and
 * selectField writes it back, clamped, into values. enableBackPress rounds and clamps every value
 * before the keypad is shown, and notifyOk commits the edit and hands the final array to the
 * ValueCallback.
 */
package survey.keypad;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratania.cube.v5.R;

import app.tutorial.StringTrim;

import miveno.FloatMessage;

import util.StringUtils;

import java.util.Locale;

public class MultiFieldKeypad extends FloatMessage
{
	/* Number of fields supported is in range 1 - 3 */
	protected int fieldCount = 1;
	/* List of field values */
	protected double[] values; 							/* Passed in field values */
	protected double[] minValues;						/* Minimum allowed values for each field */
	protected double[] maxValues;						/* Maximum allowed values for each field */
	protected int[] decimals;	 						/* Number of decimals to produce */
	
	/* Currently selected field to edit: -1 for none */
	protected int selectedIndex = -1;
	
	/* We accumulate user keypad inputs here */
	protected double inputValue = 0d;
	/**
	 * Encodes decimal-point state: 0 means no point typed, 1 means a bare point, and n above 1
	 * means n - 1 digits after the point, so 4.25 being typed is held as 3.
	 */
	protected int decimalDigits = 0;
	/**
	 * Sign of the typed number, kept apart from inputValue, which holds the magnitude.
	 */
	protected boolean negative = false;
	/**
	 * False means the next digit or point discards the loaded value and starts a new number.
	 */
	protected boolean freshInput = false;
	
	public MultiFieldKeypad(Context context, ValueCallback callback)
	{
		super(context, callback);
	}
	
	/**
	 * Commits the typed number, clamped, into the previously selected field, then loads the new
	 * field for editing; an index outside 0 to fieldCount - 1 leaves nothing selected, which is
	 * how notifyOk commits without starting a new edit.
	 */
	public MultiFieldKeypad selectField(int index)
	{
		// Only act if the selection has changed:
		
		if(index != this.selectedIndex)
		{
			if(this.selectedIndex != -1)
			{
				// Store the value we have been editing:
				if(this.selectedIndex != -1)
				{
					if(this.negative)
					{
						this.values[this.selectedIndex] = this.clampToRange(-this.inputValue, this.selectedIndex);
					}
					else
					{
						this.values[this.selectedIndex] = this.clampToRange(this.inputValue, this.selectedIndex);
					}
				}
				// UnHighlight the input field:
				this.getInputField(this.selectedIndex).setBackgroundResource(R.drawable.bkgnd_float_keyboard_input);
			}
			
			if((index < 0) || (index >= this.fieldCount))
			{
				this.selectedIndex = -1;
			}
			else
			{
				this.selectedIndex = index;
				this.loadSelectedValue();
				// Makes the first digit or point replace the loaded value instead of extending it.
				this.freshInput = false;
				
				// Highlight the input field:
				this.getInputField(this.selectedIndex).setBackgroundResource(R.drawable.bkgnd_float_keyboard_input_selected);
			}
			
			// Update the float screen with loaded value and highlight the field:
			this.refreshDisplay(false, true);
		}
		
		return this;
	}
	
	public MultiFieldKeypad setFieldCount(int fieldCount)
	{
		// The request is clamped to 1 to 3, so 0 becomes 1 and 5 becomes 3; earlier values, limits
		// and decimals are discarded.
		this.fieldCount = Math.min(Math.max(fieldCount, 1), 3);
		
		// Create necessary parallel value arrays:
		this.values = new double[this.fieldCount];
		this.decimals = new int[this.fieldCount];
		this.maxValues = new double[this.fieldCount]; 
		this.minValues = new double[this.fieldCount];
		
		// Initialise values and make fields visible:
		for(int index = 0; index < this.fieldCount; index++)
		{
			this.values[index] = 0;
			this.decimals[index] = 3;
			this.maxValues[index] = 1e10; 
			this.minValues[index] = -1e10;
			
			this.setFieldVisible(index, true);
			// A null title and unit hide those labels.
			this.setTitleText(index, null);
			this.setValue(index, 0);
			this.setUnitText(index, null);
			
			this.getInputField(index).setBackgroundResource(R.drawable.bkgnd_float_keyboard_input);
		}
		
		// Hides the slots above the count, so a two-field keypad shows no third row.
		for(int index = this.fieldCount; index < 3; index++)
		{
			this.setFieldVisible(index, false);
		}
		
		return this;
	}

	/**
	 * Hides the title's and unit's parent containers as well as the input, so GONE collapses the
	 * whole row.
	 */
	protected MultiFieldKeypad setFieldVisible(int index, boolean isVisible)
	{
		(((View)this.getTitleView(index).getParent())).setVisibility(isVisible ? View.VISIBLE : View.GONE);
		this.getInputField(index).setVisibility(isVisible ? View.VISIBLE : View.GONE);
		(((View)this.getUnitView(index).getParent())).setVisibility(isVisible ? View.VISIBLE : View.GONE);
		
		return this;
	}
	
	/**
	 * Like the other per-field setters, an index outside the current field count is ignored.
	 */
	public MultiFieldKeypad setMaxValue(int index, double maxValue)
	{
		if((index >= 0) && (index < this.fieldCount))
		{
			this.maxValues[index] = maxValue; 
		}
		
		return this;
	}
	
	public MultiFieldKeypad setUnitFromResource(int index, int resourceId)
	{
		this.setUnitText(index, this.context.getString(resourceId));
		return this;
	}
	
	public MultiFieldKeypad setUnitText(int index, String unitText)
	{
		if((index >= 0) && (index < this.fieldCount))
		{
			TextView unitTextView = this.getUnitView(index);
			unitTextView.setVisibility(unitText == null ? View.GONE : View.VISIBLE);
			if(unitText != null)
			{
				unitTextView.setText(unitText);
			}
		}
		
		return this;
	}
	
	public MultiFieldKeypad setMinValue(int index, double minValue)
	{
		if((index >= 0) && (index < this.fieldCount))
		{
			this.minValues[index] = minValue; 
		}
		
		return this;
	}
	
	public MultiFieldKeypad setDecimals(int index, int decimals)
	{
		if((index >= 0) && (index < this.fieldCount))
		{
			this.decimals[index] = decimals;
		}
		
		return this;
	}
	
	public MultiFieldKeypad setTitleFromResource(int index, int resourceId)
	{
		this.setTitleText(index, this.context.getString(resourceId));
		return this;
	}
	
	/**
	 * Null hides the title; any other text shows it and replaces the old text.
	 */
	public MultiFieldKeypad setTitleText(int index, String title)
	{
		if((index >= 0) && (index < this.fieldCount))
		{
			TextView titleTextView = this.getTitleView(index);
			titleTextView.setVisibility(title == null ? View.GONE : View.VISIBLE);
			if(title != null)
			{
				titleTextView.setText(title);
			}
		}
		
		return this;
	}
	
	public MultiFieldKeypad setValue(int index, double value)
	{
		if((index >= 0) && (index < this.fieldCount))
		{
			this.values[index] = value;
		}
		
		return this;
	}
	
	/**
	 * Splits the stored value into magnitude and sign, and derives decimalDigits from its
	 * formatted text so typing continues after existing decimals: 12.5 formats as "12.5", the
	 * point sits at 2, one digit follows, so decimalDigits becomes 2; a whole 7 has no point and
	 * gives 0. Requires a valid selectedIndex.
	 */
	protected MultiFieldKeypad loadSelectedValue()
	{
		// Set the initial input value:
		this.inputValue = this.values[this.selectedIndex];
		this.negative = this.inputValue < 0;
		if(this.negative)
		{
			this.inputValue = -this.inputValue;
		}
		
		// Set the initial decimals:
		String formattedValue = this.formatValue(this.inputValue);
		int decimalIndex = formattedValue.indexOf(".");
		this.decimalDigits = decimalIndex > 0 ? (formattedValue.length() - decimalIndex - 1) : 0;
		if(this.decimalDigits > 0)
		{
			this.decimalDigits++;
		}

		return this;
	}
	
	/**
	 * An index outside the field count returns the value unchanged; with limits of -999999 and
	 * 999999, 1234567 becomes 999999.
	 */
	protected double clampToRange(double value, int index)
	{
		if((index >= 0) && (index < this.fieldCount))
		{
			// Limit value within range [min, max]:
			double minValue = this.minValues[index];
			double maxValue = this.maxValues[index];
			value = Math.min(Math.max(value, minValue), maxValue);
		}
		
		return value;
	}

	// ###########################################################################
	
	/* FloatMessage helper overrides: */
	
	@Override
	protected FloatMessage inflateLayout(RelativeLayout parentLayout)
	{
		// Inflate the layout over the parent:
		this.inflate2(parentLayout, R.layout.float_keyboard);
				
		/* Setup end: */
		this.setFieldCount(1);

		return this;
	}
	
	/**
	 * Deselecting first writes the typed number into values before the listener sees them;
	 * setValues receives the keypad's own array.
	 */
	@Override
	protected void notifyOk()
	{
		// De-select fields to register changes to values:
		this.selectField(-1);
		
		// Notify anyone who cares:
		this.listener.onOk();
		
		ValueCallback valueCallback = (ValueCallback)this.listener;
		valueCallback.setValues(this.values); // Return current value set.
	}
	
	@Override
	public void onClick(View view)
	{
		// Digit keys feed appendDigit, the edit fields change the selection, and any other id goes
		// to FloatMessage.
		switch(view.getId())
		{
			case R.id.number0:
				this.appendDigit(0);
				break;
			case R.id.number1:
				this.appendDigit(1);
				break;
			case R.id.number2:
				this.appendDigit(2);
				break;
			case R.id.number3:
				this.appendDigit(3);
				break;
			case R.id.number4:
				this.appendDigit(4);
				break;
			case R.id.number5:
				this.appendDigit(5);
				break;
			case R.id.number6:
				this.appendDigit(6);
				break;
			case R.id.number7:
				this.appendDigit(7);
				break;
			case R.id.number8:
				this.appendDigit(8);
				break;
			case R.id.number9:
				this.appendDigit(9);
				break;
			case R.id.buttonClear:
				this.inputValue = 0d;
				this.decimalDigits = 0;
				this.negative = false;
				// Marks the cleared value as the user's own, so the next digit extends 0 instead
				// of resetting again.
				this.freshInput = true;
				this.refreshDisplay(false, false);
				this.notifyChanged(this.selectedIndex);
				break;
			case R.id.buttonDel:
				// Without decimals, Del drops the last integer digit, so 123 becomes 12; at 0 it
				// clears the minus sign instead.
				if(this.decimalDigits == 0)
				{
					if(this.inputValue > 0)
					{
						this.inputValue = Math.floor(this.inputValue / 10);
					}
					else
					{
						if(this.negative)
						{
							this.negative = false;
						}
					}
				}
				else
				{
					this.decimalDigits--;
					if(this.decimalDigits > 1)
					{
						// This truncates to the remaining decimal digits. For example, 1.234 held
						// as 4 drops to 3, the scale is 100, and the result is floor(123.4) / 100 =
						// 1.23.
						double scale = Math.pow(10d, this.decimalDigits - 1);
		                this.inputValue = Math.floor(this.inputValue * scale) / scale;
					}
					else
					{
						// Reached from 2 or 1: 1.5, held as 2, shows as 1 with no point, and a
						// bare point, held as 1, disappears.
						this.decimalDigits = 0;
						// Drop the last remaining decimal digit as well:
						this.inputValue = Math.floor(this.inputValue);
					}
				}
				
				this.freshInput = true;
				this.refreshDisplay(false, false);
				this.notifyChanged(this.selectedIndex);
				break;
			case R.id.buttonSign:
				// Flips only the sign; the magnitude is untouched.
				this.negative = !this.negative;
				this.freshInput = true;
				this.refreshDisplay(false, false);
				this.notifyChanged(this.selectedIndex);
				break;
			case R.id.buttonDot:
				// Pressing the point on a freshly loaded value starts a new number from 0.
				if(!this.freshInput)
				{
					this.inputValue = 0d;
					this.decimalDigits = 0;
					this.negative = false;
					this.freshInput = true;
				}
				// The point toggles only while no digit follows it; once decimal digits exist (2
				// or more), the key changes nothing.
				if(this.decimalDigits == 0)
				{
					this.decimalDigits = 1;
				}
				else if(this.decimalDigits == 1)
				{
					this.decimalDigits = 0;
				}
			
				this.refreshDisplay(false, false);
				this.notifyChanged(this.selectedIndex);
				break;
			
			case R.id.editTextField1Number:
				this.selectField(0);
				break;
			case R.id.editTextField2Number:
				this.selectField(1);
				break;
			case R.id.editTextField3Number:
				this.selectField(2);
				break;
			
			default:
				super.onClick(view);
		}
	}
	
	/**
	 * Rounds each stored value half up to its decimal count, clamps it, and selects the first
	 * field if none is selected.
	 */
	@Override
	public FloatMessage enableBackPress()
	{
		// Ensure target values are correctly rounded to target precisions
		// and clamped to limits
		
		for(int index = 0; index < this.fieldCount; index++)
		{
			double dValue = this.values[index];
			
			int decimalPlaces = this.decimals[index];
			
			double scale = Math.pow(10.0, decimalPlaces);
			// With 3 decimals, 1.23456 gives floor(1234.56 + 0.5) / 1000 = 1.235, and -1.2345
			// rounds up to -1.234.
			this.values[index] = Math.floor(dValue * scale + 0.5) / scale;
			
			this.values[index] = this.clampToRange(this.values[index], index);
		}
		
		if(this.selectedIndex == -1)
		{
			this.selectField(0); // This calls refresh display
		}
		else
		{
			this.refreshDisplay(false, true);
		}
		
		super.enableBackPress();
		
		return this;
	}
	
	/**
	 * Maps slot 0, 1 or 2 to its view in the inflated layout, and throws for any other index;
	 * getTitleView and getUnitView work the same way.
	 */
	public EditText getInputField(int index)
	{
		int resourceId = 0;
		switch(index)
		{
			case 0:
				resourceId = R.id.editTextField1Number;
				break;
			case 1:
				resourceId = R.id.editTextField2Number;
				break;
			case 2:
				resourceId = R.id.editTextField3Number;
				break;
		}
		
		if(resourceId == 0)
		{
			throw new RuntimeException("Control index out of Range!");
		}
		
		return (EditText)this.view.findViewById(resourceId);
	}
	
	public TextView getTitleView(int index)
	{
		int resourceId = 0;
		switch(index)
		{
			case 0:
				resourceId = R.id.textViewField1Title;
				break;
			case 1:
				resourceId = R.id.textViewField2Title;
				break;
			case 2:
				resourceId = R.id.textViewField3Title;
				break;
		}
		
		if(resourceId == 0)
		{
			throw new RuntimeException("Control index out of Range!");
		}
		
		return (TextView)this.view.findViewById(resourceId);
	}
	
	public TextView getUnitView(int index)
	{
		int resourceId = 0;
		switch(index)
		{
			case 0:
				resourceId = R.id.textViewField1Unit;
				break;
			case 1:
				resourceId = R.id.textViewField2Unit;
				break;
			case 2:
				resourceId = R.id.textViewField3Unit;
				break;
		}
		
		if(resourceId == 0)
		{
			throw new RuntimeException("Control index out of Range!");
		}
		
		return (TextView)this.view.findViewById(resourceId);
	}
	
	/**
	 * Whole numbers print without a fraction. Others print with six rounded decimals via %f, then
	 * lose their trailing zeros and any dangling point, so 12.5 goes from "12.500000" to "12.5".
	 * Locale.ENGLISH keeps the point that loadSelectedValue searches for.
	 */
	protected String formatValue(double value)
	{
		String formattedValue;
		if(Math.floor(Math.abs(value)) == Math.abs(value))
		{
			long integerValue = (long)value;
			formattedValue = String.format(Locale.ENGLISH, "%d", integerValue); // For integers - display as non-decimals
		}
		else
		{
			formattedValue = String.format(Locale.ENGLISH, "%f", value); // Display as Decimal
			if(formattedValue.indexOf(".") > 0)
			{
				while(formattedValue.endsWith("0"))
				{
					formattedValue = StringTrim.trimEnd(formattedValue, 1, 0);
				}
				if(formattedValue.endsWith("."))
				{
					formattedValue = StringTrim.trimEnd(formattedValue, 1, 0);
				}
			}
		}
		return formattedValue;
	}
	
	/**
	 * Builds the number one key at a time, and relies on a field being selected because it reads
	 * that field's decimal count.
	 */
	protected void appendDigit(int digit)
	{
		if(!this.freshInput)
		{
			this.inputValue = 0d;
			this.decimalDigits = 0;
			this.negative = false;
			this.freshInput = true;
		}
		
		// Integer entry shifts left: 12 then 3 gives 12 * 10 + 3 = 123.
		if(this.decimalDigits == 0)
		{
			this.inputValue *= 10;
			this.inputValue += digit;
		}
		else if(this.decimalDigits <= this.decimals[this.selectedIndex])
		{
			// check if we have reached max decimal places (no extra inputs allowed)
			this.inputValue += (double)digit / Math.pow(10d, this.decimalDigits);
			// With a bare point (1), digit 5 adds 5 / 10 = 0.5 and moves to 2; with 3 decimals,
			// positions 1 to 3 are accepted and a fourth decimal digit is dropped.
			this.decimalDigits++;
		}
		// Caps the magnitude at the limit on the sign's side. Taking the minimum lets the clamp
		// lower the number but never raise it while typing, so a lower limit is applied only when
		// selectField commits. With a maximum of 999999, typing 9999999 leaves 999999.
		if(this.negative)
		{
			this.inputValue = Math.min(this.inputValue, -this.clampToRange(-this.inputValue, this.selectedIndex));
		}
		else
		{
			this.inputValue = Math.min(this.inputValue, this.clampToRange(this.inputValue, this.selectedIndex));
		}
		
		this.refreshDisplay(false, false);
		this.notifyChanged(this.selectedIndex);
	}
	
	protected MultiFieldKeypad notifyChanged(int index)
	{
		if(this.listener instanceof ValueCallback)
		{
			// Field values are only handed to the callback in notifyOk()
			ValueCallback valueCallback = (ValueCallback)this.listener;
		}
	
		return this;
	}
	
	/**
	 * Unselected fields show their stored values. The selected one is reloaded from values when
	 * reloadFormat is true, which drops any typing, and otherwise shows the number being typed.
	 * selectAll highlights the whole text; otherwise the cursor goes to the end.
	 */
	public MultiFieldKeypad refreshDisplay(boolean reloadFormat, boolean selectAll)
	{
		String formattedValue, numberFormat;

		for(int index = 0; index < this.fieldCount; index++)
		{
			if(index == this.selectedIndex)
			{
				if(reloadFormat)
				{
					this.loadSelectedValue();
					
					formattedValue = this.formatValue(this.values[index]);
				}
				else // Display currently edited field value without limiting decimals.
				{
					// Shows exactly the typed decimals: decimalDigits 3 builds "%.2f", so 1.25
					// shows as "1.25"; a bare point uses "%.0f" and gets its dot appended next.
					numberFormat = String.format(Locale.ENGLISH, "%%.%df", Math.max(0, this.decimalDigits - 1));
					formattedValue = String.format(Locale.ENGLISH, numberFormat, this.inputValue);

					if(this.decimalDigits == 1) { formattedValue = StringUtils.concat(formattedValue, "."); }
					
					if(this.negative) { formattedValue = StringUtils.concat("-", formattedValue); }
				}
			}
			else // Format the stored value when not being actively edited
			{
				formattedValue = this.formatValue(this.values[index]);
			}
		
			// Display formatted value:
			
			EditText inputField = this.getInputField(index);
			inputField.setText(formattedValue);
			
			if(selectAll)
			{
				inputField.selectAll();
			}
			else
			{
				inputField.setSelection(formattedValue.length());
			}
		}

		return this;
	}
}
