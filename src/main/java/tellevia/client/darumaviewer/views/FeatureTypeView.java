/*
 * An Eclipse view that shows one feature type's server, target namespace, type name, feature count
 * and schema, and lets the user fetch the count or the schema again. createPartControl builds the
 * widgets, and it must run before setFeatureType, because update writes to those widgets. Both
 * buttons share one listener, which calls update with only its own flag set. update clears the
 * requested fields, redraws, asks the shared service on TelleViaViewerView to fill currInfo, and
 * then redraws again if the fetch succeeds.
 */
package tellevia.client.darumaviewer.views;

import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureTypeInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class FeatureTypeView extends ViewPart
{
	// UI
	private Button btnSchemaUpdate, btnCountUpdate;
	private Label lblSts;
	private Text txtServer, txtTargetNS, txtTypeName, txtCount, txtSchema;

	// ////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////
	// //// PUBLIC
	public static final String ID = FeatureTypeView.class.getName();
	private TelleViaFeatureType currType = null;
	private TelleViaFeatureTypeInfo currInfo = null;
	public FeatureTypeViewSelectionListener listener;

	public void createPartControl(Composite parent)
	{
		// Three grid columns: each row is a label followed by a field spanning the other two
		// columns, except the count row, which splits into a one-column field and a one-column
		// button.
		final int colNum = 3;

		listener = new FeatureTypeViewSelectionListener();
		parent.setLayout(SwtUtil.makeGridLayout(colNum));

		// -Server
		new Label(parent, SWT.NONE).setText(Messages.getString("FeatureTypeView.4"));//$NON-NLS-1$
		txtServer = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		txtServer.setLayoutData(SwtUtil.makeHorVarGridData(100, 0, colNum - 1));

		// -TargetNameSpace
		new Label(parent, SWT.NONE).setText(Messages.getString("FeatureTypeView.0"));//$NON-NLS-1$
		txtTargetNS = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		txtTargetNS.setLayoutData(SwtUtil.makeHorVarGridData(100, 0, colNum - 1));

		// -TypeName
		new Label(parent, SWT.NONE).setText(Messages.getString("FeatureTypeView.1"));//$NON-NLS-1$
		txtTypeName = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		txtTypeName.setLayoutData(SwtUtil.makeHorVarGridData(100, 0, colNum - 1));

		// Count
		new Label(parent, SWT.NONE).setText(Messages.getString("FeatureTypeView.2"));//$NON-NLS-1$
		txtCount = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		txtCount.setLayoutData(SwtUtil.makeFixedGridData(100, 0, 1));

		btnCountUpdate = new Button(parent, SWT.NONE);
		btnCountUpdate.setText(Messages.getString("FeatureTypeView.11"));
		btnCountUpdate.addSelectionListener(listener);
		btnCountUpdate.setLayoutData(SwtUtil.makeFixedGridData(100, 0, colNum - 2));

		// Schema
		new Label(parent, SWT.NONE).setText(Messages.getString("FeatureTypeView.3"));//$NON-NLS-1$
		// The empty label fills the middle column, so the schema button lands in the third column
		// and the schema text starts a new row spanning all three.
		new Label(parent, SWT.NONE).setText("");//$NON-NLS-1$

		btnSchemaUpdate = new Button(parent, SWT.NONE);
		btnSchemaUpdate.setText(Messages.getString("FeatureTypeView.7"));
		btnSchemaUpdate.addSelectionListener(listener);
		btnSchemaUpdate.setLayoutData(SwtUtil.makeFixedGridData(100, 0, colNum - 2));
		txtSchema = new Text(parent, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		txtSchema.setLayoutData(SwtUtil.makeVarGridData(100, 100, colNum));

		// Info Lbl
		lblSts = new Label(parent, SWT.NONE);
		lblSts.setLayoutData(SwtUtil.makeHorVarGridData(100, 0, colNum));
	}

	// //////////////////////////////////////////////////
	// // PUBLIC

	public void setFeatureType(TelleViaFeatureType ft)

	{
		currType = ft;
		// A new info object for each type drops the previous type's count and schema, and
		// update(true, true) then fetches both.
		currInfo = new TelleViaFeatureTypeInfo(currType);
		update(true, true);
	}

	/**
	 * Clears the selected parts of the current info, fetches them again from the
	 * service and refreshes the view.
	 *
	 * @param doSchemaUpdate
	 *            whether the schema is fetched again
	 * @param doCountUpdate
	 *            whether the count is fetched again
	 * @return true if the info was fetched successfully
	 */
	private boolean update(boolean doSchemaUpdate, boolean doCountUpdate)
	{
		boolean toReturn = false;
		// Both buttons stay disabled while fetching and are enabled again afterwards on every
		// path, because the catch below swallows any exception.
		btnSchemaUpdate.setEnabled(false);
		btnCountUpdate.setEnabled(false);
		lblSts.setText(Messages.getString("FeatureTypeView.8"));//$NON-NLS-1$
		try
		{
			if (doSchemaUpdate)
			{
				// Clearing the fields and calling display before the fetch shows blank fields
				// while the request runs; a count of -1 is the unknown value that display shows as
				// empty.
				currInfo.setSchema("");//$NON-NLS-1$
			}
			if (doCountUpdate)
			{
				currInfo.setCount(-1);
			}
			display();

			// The service reads the shared preferences and fills currInfo in place, and the two
			// flags limit which parts it fetches again.
			if (!TelleViaViewerView.dftService.getFeatureTypeInfo(TelleViaViewerView.dftPref, currInfo, doSchemaUpdate,
					doCountUpdate))
			{
				SwtUtil.showError(Messages.getString("FeatureTypeView.5") + currType.getName() + Messages.getString("FeatureTypeView.6")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				display();
				toReturn = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Shows the failure message both when the service reports false and when an exception was
		// thrown.
		lblSts.setText(toReturn ? Messages.getString("FeatureTypeView.9") : Messages.getString("FeatureTypeView.10"));//$NON-NLS-1$ //$NON-NLS-2$

		btnSchemaUpdate.setEnabled(true);
		btnCountUpdate.setEnabled(true);
		return toReturn;
	}

	private void display()
	{
		setPartName(currType.getTypeName() + "@" + currType.getServer().getHost());//$NON-NLS-1$
		txtServer.setText(currType.getServer().getName());
		txtTargetNS.setText(currType.getTargetNS());
		txtTypeName.setText(currType.getTypeName());
		// Any negative count shows as empty text: -1 gives "", while 42 gives "42".
		txtCount.setText(currInfo.getCount() < 0 ? "" : (currInfo.getCount() + ""));//$NON-NLS-1$
		txtSchema.setText(currInfo.getSchema());
	}

	@Override
	public void setFocus()
	{
	}

	/**
	 * A single instance serves both buttons and compares e.widget against each one to choose which
	 * part to fetch again; any other widget is ignored.
	 */
	class FeatureTypeViewSelectionListener implements SelectionListener
	{
		// WIDGET SELECTED
		public void widgetSelected(SelectionEvent e)
		{
			if (e.widget == btnSchemaUpdate)
			{
				update(true, false);
			}
			else if (e.widget == btnCountUpdate)
			{
				update(false, true);
			}

		}
		public void widgetDefaultSelected(SelectionEvent e)
		{
		}
	}
}
