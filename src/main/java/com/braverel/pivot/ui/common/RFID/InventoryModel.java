package com.braverel.pivot.ui.common.RFID;

import android.util.Log;

import com.uk.tsl.rfid.asciiprotocol.commands.BarcodeCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.FactoryDefaultsCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.InventoryCommand;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.IBarcodeReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.ICommandResponseLifecycleDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.ITransponderReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;
import com.uk.tsl.utils.HexEncoding;

import java.util.Locale;

/**
 * A model which uses an InventoryCommand and BarcodeCommand to read transponders.
 * <p>
 * ACTION is set to NO for the Inventory Command.
 */
public class InventoryModel extends ModelBase {
	
	/// A command property of the model. An InventoryCommand is used to read transponders
	private InventoryCommand	mInventoryCommand		= new InventoryCommand();
	/// A flag to determine whether the model is enabled
	private boolean				mEnabled;

	/** 
	 * Create an instance of the model
	 */
	public InventoryModel() {

		// Set the options for the Inventory mInventoryCommand;
		mInventoryCommand.setIncludeTransponderRssi(TriState.YES);
		// FindATagActivity reads the RSSI out of the notification text, so these options must keep
		// RSSI in the reply.
		mInventoryCommand.setIncludeChecksum(TriState.YES);
		mInventoryCommand.setIncludePC(TriState.YES);
		mInventoryCommand.setIncludeDateTime(TriState.YES);

		//
		// Create a responder to handle the Transponder responses from an Inventory mInventoryCommand
		//
		// Note: The command must have its "CaptureNonLibraryResponses" member set to true so
		//		 that non-SDK responses (like the transponder ones) are handled by the command.
		//
		mInventoryResponder = new InventoryCommand();
		mInventoryResponder.setCaptureNonLibraryResponses(true);
		mInventoryResponder.setTransponderReceivedDelegate(new ITransponderReceivedDelegate() {
            int mTagsSeen = 0;

            @Override
            public void transponderReceived(TransponderData transponder, boolean moreAvailable) {
				mAnyTagSeen = true;
				
                String tid = "";
				if (transponder.getTidData() != null)
					tid = HexEncoding.bytesToString(transponder.getTidData());
										
				// FindATagActivity parses this exact layout: the EPC on the first line, then
				// "RSSI: " followed by the value. Changing the spacing or field order breaks the
				// tag finder.
				String message = String.format(Locale.US,
	                    "\nRSSI: %d  PC: %04X  CRC: %04X", transponder.getRssi(), transponder.getPc(),
	                    transponder.getCrc());

                sendMessageNotification("EPC: " + transponder.getEpc() + message +"\nTID: " + tid);
                mTagsSeen++;
                // An empty notification marks the end of a batch. Receivers that skip empty text
                // still see the message.
                if (!moreAvailable) {
                    sendMessageNotification("");
                    //Log the number of tags seen so far
                    Log.d("TagCount", String.format("Tags seen: %s", mTagsSeen));
                }
			}
		});
		// Set the delegate to catch the start and end of processing the command to find out if any tags were seen and that a new command should start
		mInventoryResponder.setResponseLifecycleDelegate(new ICommandResponseLifecycleDelegate() {

			@Override
			public void responseBegan() {
				// Cleared at the start of every response so that responseEnded reports only on
				// this command's tags.
				mAnyTagSeen = false;
			}

			@Override
			public void responseEnded() {
				// Notify as soon as no more tags are seen
				if( mAnyTagSeen == false ) {
					// Check whether this has been caused by ACTION=YES:
					if( mInventoryCommand.getTakeNoAction() != TriState.YES) {
						sendMessageNotification("No transponders seen");
					}
				}
				
				// By default the action is always taken when no tags are seen
				mInventoryCommand.setTakeNoAction(TriState.NO);
			}

		});
		//
		// Create the responder for the barcodes
		//
		mBarcodeResponder = new BarcodeCommand();
		mBarcodeResponder.setCaptureNonLibraryResponses(true);
		mBarcodeResponder.setUseEscapeCharacter(TriState.YES);
		mBarcodeResponder.setBarcodeReceivedDelegate(new IBarcodeReceivedDelegate() {

			@Override
			public void barcodeReceived(String barcodeData) {
				sendMessageNotification("BC: " + barcodeData);
			}
		});
	}

	/**
	 * Is the model enabled
	 * 
	 * @return True when the model is enabled. False otherwise
	 */
	public boolean enabled() {
		return mEnabled;
	}
	

	/**
	 * Get the provided InventoryCommand property
	 * 
	 * @return Returns the InventoryCommand property
	 */
	public InventoryCommand getCommand() {
		return mInventoryCommand;
	}

	/**
	 * Reset the device to a known state
	 */
	public void resetDevice() {
		// Does nothing when disconnected. initModel must therefore run after connection for the
		// reset to take effect.
		if (getCommander().isConnected()) {
			getCommander().executeCommand(new FactoryDefaultsCommand());
		}
	}

	/**
	 * Scan for transponders
	 */
	public void scan() {
		// The antenna test sends its own command first. Any error is reported as an "ER:" message
		// before the inventory starts.
		testForAntenna();
		if (getCommander().isConnected() ) {
			// Ensure that the response shows the transponder
			mInventoryCommand.setTakeNoAction(TriState.NO);
			getCommander().executeCommand(mInventoryCommand);
		}
	}

	/**
	 * Enable / disable the model
	 * 
	 * @param enabled
	 *            A boolean True to enable and false to disable
	 */
	public void setEnabled(boolean enabled) {
		boolean wasEnabled = mEnabled;
		mEnabled = enabled;

		// Responders are added or removed only on a real change, so repeated calls never register
		// them twice.
		if(wasEnabled != enabled) {
			if(enabled) {
				// Add our InventoryResponder to the commander.
				getCommander().addResponder(mInventoryResponder);
				getCommander().addResponder(mBarcodeResponder);
			} else {
				getCommander().removeResponder(mInventoryResponder);
				getCommander().removeResponder(mBarcodeResponder);
			}
		}
	}

	/**
	 * Test for the presence of an antenna<br/>
	 * <p>
	 * An InventoryCommand using the synchronous command will report if an Error is returned
	 */
	public void testForAntenna() {
		if (getCommander().isConnected()) {
			// Ensure that the response does not show any transponders
			InventoryCommand synchronousCommand = InventoryCommand.synchronousCommand();
			synchronousCommand.setTakeNoAction(TriState.YES);

			getCommander().executeCommand(synchronousCommand);

			if (synchronousCommand.isSuccessful() == false) {
				sendMessageNotification("ER:" + "Error! Code: " + synchronousCommand.getErrorCode() + " " + synchronousCommand.getMessages().toString());
			} 
		}
	}

	/**
	 * Update the configuration of the InventoryCommand.
	 */
	public void updateConfiguration() {
		if (getCommander().isConnected()) {
			// Sends the current options to the reader without reporting transponders.
			// responseEnded sets TakeNoAction back to NO afterwards.
			mInventoryCommand.setTakeNoAction(TriState.YES);
			getCommander().executeCommand(mInventoryCommand);				
		}
	}

	// Internal data
	private InventoryCommand	mInventoryResponder;		// Responder for incoming information
	private BarcodeCommand 		mBarcodeResponder;
	private boolean				mAnyTagSeen;				// Flag used to identify whether any tags were present in the response to an InventoryCommand
}
