// Stand-in for the TSL ASCII protocol SDK (a Bluetooth UHF RFID reader): ".fd", puts the reader
// back to its factory settings.
package com.uk.tsl.rfid.asciiprotocol.commands;

public class FactoryDefaultsCommand extends AsciiCommandBase {
    @Override
    public String getCommandLine() {
        return ".fd";
    }

    @Override
    protected boolean responseDidReceiveParameter(String header, String value, boolean moreLinesAvailable) {
        return false;
    }
}
