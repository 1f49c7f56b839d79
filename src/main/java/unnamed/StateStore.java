/*
 * Persists reading state (version byte, story index, open count, unlocked flag) in a record store.
 * The constructor resets the fields and calls load. If load reports failure, the constructor adds
 * a new record holding the current field values and remembers the id taken just before the add.
 * save overwrites that record in place, so recordId must already come from load or the
 * constructor. Errors are printed and execution continues.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class StateStore {
	private String storeName;
	private int recordId;

	/**
	 * Records added by the constructor carry the current version, starting at 0; save always
	 * writes 1.
	 */
	private byte version = 0;
	public int storyIndex = 0;
	public int openCount = 0;
	private boolean unlocked = false;

	public StateStore() {
          this.version = 0;
          this.storyIndex = 0;
          this.openCount = 0;
          this.unlocked = false;
          storeName = "nvist.dat";

          if (load()) return;
          RecordStore rs = null;
          ByteArrayOutputStream bo = new ByteArrayOutputStream();
          DataOutputStream os = new DataOutputStream(bo);
          int id = 0;
          try {
            rs = RecordStore.openRecordStore(storeName, true);
          } catch (RecordStoreException e) {
            System.out.println(e);
            e.printStackTrace();        
          }
          try {
            // This is the id the next addRecord will receive, so recordId matches the record added
            // below.
            id = rs.getNextRecordID();
          } catch (RecordStoreException e) {        
            System.out.println(e);
            e.printStackTrace();
          }
          recordId = id;
          try {            
            // Record layout is 10 bytes: byte version, int story index, int open count, boolean
            // unlocked. load reads in the same order.
            os.writeByte(version);
            os.writeInt(storyIndex);
            os.writeInt(openCount);
            os.writeBoolean(unlocked);
            os.flush();
          } catch (IOException e) {
            System.out.println(e);
        	e.printStackTrace();
          }
          byte[] record = bo.toByteArray();
          try {
            rs.addRecord(record, 0, record.length);
            bo.reset();
          } catch (RecordStoreException e) {
            System.out.println(e);
            e.printStackTrace();
          }
          try {
            rs.closeRecordStore();
          } catch (RecordStoreException e) {
            System.out.println(e);
		e.printStackTrace();          
          }
        }

	private boolean load() {
            RecordStore rs = null;
            RecordEnumeration re = null;
            // This is the return value. It stays true only when the store holds records and none
            // of the caught errors occurs.
            boolean debug = true;
            int count = 0;
            try {
              rs = RecordStore.openRecordStore(storeName, true);
            } catch (RecordStoreException e) {
		System.out.println(e);
		e.printStackTrace();
              debug=false;
            }
            try {
              count = rs.getNumRecords();
            } catch (RecordStoreException e) {
		System.out.println(e);
		e.printStackTrace();
            }
            // A store just created by openRecordStore holds no records, so load returns false and
            // the constructor adds one.
            if (count <=0) {
              debug=false;
            }
            else {
              try {
                re =rs.enumerateRecords(null, null, false);
              } catch (RecordStoreException e) {
		System.out.println(e);
		e.printStackTrace();
                debug=false;
              }
              try {
                // Each record overwrites the fields and recordId, so the values from the last
                // enumerated record remain.
                while (re.hasNextElement()) {
                  int recId = re.nextRecordId();
                  ByteArrayInputStream recData = new ByteArrayInputStream(rs.getRecord(recId));
                  DataInputStream is = new DataInputStream(recData);
                  try {
                    recordId = recId;
                    version = is.readByte();
                    storyIndex = is.readInt();
                    openCount = is.readInt();
                    unlocked = is.readBoolean();
                  } catch (EOFException e) {
                    System.out.println(e);
                    e.printStackTrace();
                    debug = false;
                  }          
                }
              } catch (RecordStoreException e) {
                System.out.println(e);
        	e.printStackTrace();
                debug = false;
              } catch (IOException e) {
                System.out.println(e);
        	e.printStackTrace();
                debug = false;
              }
            }
            try {
              rs.closeRecordStore();
            } catch (RecordStoreException e) {
              System.out.println(e);
      	      e.printStackTrace();
              debug = false;
            }
            return debug;
            
	}


	public final void save() {
            int id = recordId;
            RecordStore rs = null;
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bo);
            try {
              rs = RecordStore.openRecordStore(storeName, true);
            } catch (RecordStoreException e) {
              System.out.println(e);
	      e.printStackTrace();        
            }        
            try {
              // Every save marks the record as version 1, whatever the earlier value was.
              version = 1;
              os.writeByte(version);
              os.writeInt(storyIndex);
              os.writeInt(openCount);
              os.writeBoolean(unlocked);
              os.flush();
            } catch (IOException e) {
  	      System.out.println(e);
              e.printStackTrace();
            }
            byte[] record = bo.toByteArray();
            try {
              // setRecord overwrites the record with id recordId and needs that record to exist
              // already.
              rs.setRecord(id, record, 0, record.length);
              bo.reset();
            } catch (RecordStoreException e) {
              System.out.println(e);
	      e.printStackTrace();
            }
            try {
              rs.closeRecordStore();
            } catch (RecordStoreException e) {
              System.out.println(e);
	      e.printStackTrace();
            }
	}

}
