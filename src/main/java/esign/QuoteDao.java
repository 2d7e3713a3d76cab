/*
 * Stores quotes, with their ordered sections and cost lines, in the QUOTE, QUOTE_SECTION and
 * QUOTE_LINE tables of an HSQL database reached through HsqlDatabaseManager. saveQuote chooses
 * between two paths: a quote not found in QUOTE gets a fresh id from generateQuoteId and is
 * inserted with all its children, while a stored quote is updated and its child rows are
 * reconciled against the in-memory lists. loadQuote and listQuotes rebuild Quote objects, using
 * the three injected DAOs to resolve customer, sales representative and business partner. Each
 * database helper opens its own connection. Writes go through StatementBinder objects that prepare
 * a statement on the connection they are handed, and return the identity value that statement
 * produced.
 */
package esign;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The three DAOs are the only instance state, and only loadQuote and listQuotes use them.
 */
public final class QuoteDao {
	  private static Logger log = Logger.getLogger("com.belretra.commerce.order.HSqlQuoteDAO");
	  
	  private CustomerDao customerRepo;
	  /**
	   * Resolves the SR_ID column of each quote row to a SalesRepresentative.
	   */
	  private SalesRepresentativeDao serviceRequestRepo;
	  /**
	   * Resolves BP_ID to a BusinessPartner, and is only asked when that column is not null.
	   */
	  private BuildingProjectDao partnerRepo;
	  
	  /**
	   * The argument order differs from the field order: the sales representative DAO comes first,
	   * then the customer DAO, then the building project DAO.
	   */
	  public QuoteDao(SalesRepresentativeDao serviceRequestRepo2, CustomerDao customerRepo2,
			BuildingProjectDao partnerRepo2) {
		
		this.serviceRequestRepo = serviceRequestRepo2;
		this.customerRepo = customerRepo2;
		this.partnerRepo = partnerRepo2;
	}
	  
	  /**
	   * Always saves sections and lines as well, by passing true for saveWithChildren.
	   */
	  public final boolean saveQuote(Quote quote) {
			return saveQuoteWithChildren(quote, true);
		}
		
		/**
		 * On the insert path the result is whatever insertQuote returns; on the update path an
		 * SQLException is logged and turned into false. saveWithChildren only matters for updates,
		 * because a new quote is always inserted with all its sections and lines.
		 */
		public final boolean saveQuoteWithChildren(Quote quote, boolean saveWithChildren) {
			// --- Determine is there already a quote with equal id 
			if(quote.id == null  ||  quote.id == "" || !quoteExists(quote))
			{	// --- Create new quote id
				try {
					// The generated id is written into the caller's quote. A quote whose id is set
					// but missing from QUOTE also gets a new id here rather than keeping its own.
					quote.id = generateQuoteId();
					log.log(Level.INFO, "New Unique key created: " + quote.id);
				} catch (SQLException e1) {
					log.log(Level.SEVERE, "Error while storeing objects! ", e1);
					return false;
				}
				return insertQuote(quote);
			}
			else
			{	// --- Update quote
				try {
					return updateQuote(quote, saveWithChildren);
				} catch (SQLException e) {
					log.log(Level.SEVERE, "Error while storeing objects! ", e);
					return false;
				}
			}
		}
		
		/**
		 * Builds the quote in two phases: first the header row and its referenced customer,
		 * representative and partner, then each section in INDEX order filled with its lines in
		 * INDEX order. SQL errors in either phase are logged, not thrown.
		 */
		public final Quote loadQuote(String quoteId) {
			
			Quote quote = null;
			BusinessPartner partner = null;
	    	Customer customer = null;
	    	SalesRepresentative representative = null;
			
			// --- Load header and parent entities
			ResultSet rs = null;
	    	try {
				rs = executeQuery("SELECT * FROM QUOTE WHERE QUOTE_ID=?;", quoteId);
				rs.next();
				// BP_ID is nullable. Checking getString first avoids looking up partner 0, which
				// is what getInt returns for SQL NULL.
				if(rs.getString("BP_ID") != null)
					partner = partnerRepo.findById(rs.getInt("BP_ID"));
				customer = customerRepo.getCustomer(rs.getInt("CUST_ID"));
				representative = serviceRequestRepo.findRepresentative(rs.getInt("SR_ID"));
				// CREATION_DATE arrives as java.sql.Date and is copied into a plain
				// java.util.Date.
				quote = new Quote(rs.getString("QUOTE_ID"),
							 partner,
							 customer,
							 representative,
							 new Date(rs.getDate("CREATION_DATE").getTime()),
							 rs.getString("XML_FILE_URL"),
							 rs.getString("PDF_FILE_URL"),
							 rs.getBigDecimal("SUBTOTAL"),
							 rs.getBigDecimal("GRANDTOTAL"),
							 rs.getString("FIRST_TEXT_SECTION"),
							 rs.getString("LAST_TEXT_SECTION")
							);
	    	} catch (SQLException e) {
				log.log(Level.SEVERE, "Error while loading the quote's parent objects! ", e);
			}
	    	
	    	
	    	try {
				// --- Sections and items
				rs = executeQuery("SELECT * FROM QUOTE_SECTION WHERE QUOTE_ID=? ORDER BY INDEX ASC;", quoteId);
			
				while(rs.next()) {
					// --- Create section
					int qsId = rs.getInt("QS_ID");
					// Sections and lines keep their database ids, so a later updateQuote can tell
					// stored rows (id above -1) from new ones.
					QuoteSection qSec = new QuoteSection(qsId, rs.getString("NAME"));
	    		
					// --- Create items of the current section
					ResultSet rsItem = executeQuery("SELECT * FROM QUOTE_LINE WHERE QS_ID='" + qsId + "' ORDER BY INDEX ASC;");
					// Each section runs its own query for its lines.
					while(rsItem.next())
						qSec.addItem(new CostItem(rsItem.getInt("QL_ID"),
												  rsItem.getString("ITEM_KEY"),
												  rsItem.getString("NAME"),
												  rsItem.getBigDecimal("QUANTITY"), 
												  rsItem.getString("UNIT"), 
												  rsItem.getBigDecimal("UNIT_PRICE"),
												  rsItem.getString("CURRENCY"), 
												  rsItem.getBigDecimal("LINE_TOTAL"), 
												  rsItem.getBigDecimal("TAX"),
												  rsItem.getString("TAX_CODE")
												  ));
	    		
					// --- Add section to the quote
					quote.addSection(qSec);
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Error while loading the quote's child objects! ", e);
			}
	    	return quote;
	    }
		
		/**
		 * The connection opened here only checks that one is available and is closed again. The
		 * delete itself runs in executeStatementInsert on a separate connection with autoCommit
		 * false, so it is committed or rolled back there. The result is false only when no
		 * connection is available.
		 */
		public final boolean deleteQuote(Quote quote) {
			Connection  connection = HsqlDatabaseManager.getConnection();
			if(connection == null)
			{
				return false;
			}
			else
			{
				try 
				{
					executeStatementInsert(deleteQuoteStatement(quote), false);
					return true;
				} 
				catch (SQLException e) 
				{
					log.log(Level.SEVERE, "SQL-Error while removing Quote! ", e);
				}
				finally
				{
					try {
						connection.close();
					} catch (SQLException e) {
						log.log(Level.SEVERE, "Error while closing connection!", e);
					}
				}
			}
			return true;
		}

		/**
		 * Loads every quote header without sections or lines. On an SQL error it logs, and the
		 * quotes read before the error are still returned.
		 */
		public final ArrayList listQuotes() {
			ArrayList prodArray = new ArrayList();
			int count = 0;
			BusinessPartner partner = null;
	    	Customer customer = null;
	    	SalesRepresentative representative = null;
					
			String sqlString = "SELECT * FROM QUOTE;";
			ResultSet rs;
			try {
				rs = executeQuery(sqlString);
				while(rs.next())
				{
					// The partner is reset for each row, so one row's partner never carries over
					// to the next.
					if(rs.getString("BP_ID") != null   &&  rs.getString("BP_ID") != "")
		    			partner = partnerRepo.findById(rs.getInt("BP_ID"));
		    		else partner = null;
		    		
		    		customer = customerRepo.getCustomer(rs.getInt("CUST_ID"));
		    		representative = serviceRequestRepo.findRepresentative(rs.getInt("SR_ID"));
		    		prodArray.add(new Quote(rs.getString("QUOTE_ID"),
										 partner,
										 customer,
										 representative,
										 rs.getDate("CREATION_DATE"), 
									     rs.getString("XML_FILE_URL"), 
										 rs.getString("PDF_FILE_URL"),
										 rs.getBigDecimal("SUBTOTAL"),
										 rs.getBigDecimal("GRANDTOTAL"),
										 rs.getString("FIRST_TEXT_SECTION"),
										 rs.getString("LAST_TEXT_SECTION")
										));

					count++;
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "SQL-Error while getting Quote-Array! ", e);
			}
			
			if (count == 0)
				return new ArrayList();
			return prodArray;
		}

		/**
		 * Compares each stored QUOTE_ID with equals. A null id or an SQL error gives false, which
		 * sends saveQuoteWithChildren down the insert path with a new id.
		 */
		private boolean quoteExists(Quote quote)
		{
			boolean returnValue = false;
			ResultSet rs;
			if(quote.id != null)
			{
				try {
					rs = executeQuery("SELECT QUOTE_ID FROM QUOTE;");
					while(rs.next())
					{
						if(quote.id.equals(rs.getString("QUOTE_ID")))
						{
							returnValue = true;
							break;
						}
					}
				} catch (SQLException e) {
					log.log(Level.SEVERE,  "The could not be determined, if the given quote still is saved.", e);
				}
			}
			return returnValue;
		}
		
		/**
		 * Counts ids that start with the year and month prefix; for example, YYMM matches
		 * YYMM-0001 and YYMM-0012. On an SQL error it prints the stack trace and returns 0, so
		 * generateQuoteId starts the month at 0001.
		 */
		private int countQuoteIds(String yearPart, String monthPart)
		{
			int returnValue = 0;
			try{
				ResultSet rs = executeQuery("SELECT count(QUOTE_ID) FROM QUOTE WHERE QUOTE_ID LIKE '" + yearPart + monthPart +"%';");
				rs.next();
				returnValue = rs.getInt(1);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return returnValue;
		}
		
		/**
		 * Sorting QUOTE_ID as strings in descending order puts the highest number first because
		 * generateQuoteId pads the number to four digits; for example, YYMM-0010 sorts above
		 * YYMM-0009.
		 */
		private String findLastQuoteId(String yearPart, String monthPart)
		{
			String returnValue = "";
			try{
				ResultSet rs = executeQuery("SELECT QUOTE_ID FROM QUOTE WHERE QUOTE_ID LIKE '" + yearPart + monthPart
																		+ "%' ORDER BY QUOTE_ID DESC;");
				rs.next();
				returnValue = rs.getString("QUOTE_ID"); 
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return returnValue;
		}
		
		/**
		 * Always updates the header. Only when saveSections is true does it write each section and
		 * line with its list position as INDEX, collecting every id it wrote. It then deletes
		 * stored lines and sections of this quote whose ids were not collected. Lines are cleaned
		 * up before sections, so a removed section loses its lines first.
		 */
		private boolean updateQuote(Quote quote, boolean saveSections) throws SQLException
		{
			List currentSections, currentItems;
			List updatedLineIds = new ArrayList();
			List updatedSectionIds = new ArrayList();
			Integer qlId, qsId;
			boolean found;

			// --- Update quote
			this.executeStatementInsert(quoteUpdateStatement(quote), true);
			currentSections = quote.sections;

			// --- Update quote's sections
			if(saveSections){
				for(int i = 0; i < currentSections.size(); i++)
				{
					QuoteSection qs;
					qs = (QuoteSection)currentSections.get(i);
					currentItems = qs.items;
					// --- Update section
					if (qs.id > -1) {
						this.executeStatementInsert(sectionUpdateStatement(quote.id, qs, i), true);
						qsId = Integer.valueOf(qs.id);
						updatedSectionIds.add(qsId);
					} else {
						qsId = Integer.valueOf(insertSection(qs, quote, i));
						updatedSectionIds.add(qsId);
					}
					// --- Update section's items
					for(int j = 0; j < currentItems.size(); j++)
					{
						CostItem item;
						item = (CostItem)currentItems.get(j);
						if(item.id > -1) {
							// A line whose id is no longer in QUOTE_LINE is skipped and not
							// recorded, so it is neither updated nor recreated.
							if (this.lineExists(item.id)) {
								this.executeStatementInsert(lineUpdateStatement(qs.id, item, j), true);
								qlId = Integer.valueOf(item.id);
								updatedLineIds.add(qlId);
							}
						} else {
							qlId = Integer.valueOf(insertLine(item, qs.id, j));
							updatedLineIds.add(qlId);
						}
					}
				}

				// Each stored line id is looked up among the ids written above. A line that is
				// missing was dropped from the in-memory quote, so it is deleted.
				List lineIdsInDb = this.findLineIds(quote);
				for (int i = 0; i < lineIdsInDb.size(); i++) {
					found = false;
					for (int j = 0; j < updatedLineIds.size(); j++) {
						if (((Integer)lineIdsInDb.get(i)).intValue() == ((Integer)updatedLineIds.get(j)).intValue()) {
							found = true;
							break;
						}
					}
					if (!found) {
						this.executeInsert("DELETE FROM QUOTE_LINE WHERE QL_ID='"+lineIdsInDb.get(i)+"';", true);
					}
				}

				// The same reconciliation for sections, using the ids recorded for both updated
				// and newly inserted sections.
				List sectionIdsInDb = this.findSectionIds(quote);
				for (int i = 0; i < sectionIdsInDb.size(); i++) {
					found = false;
					for (Iterator it = updatedSectionIds.iterator(); it.hasNext();) {
						if (((Integer)sectionIdsInDb.get(i)).intValue() == ((Integer)it.next()).intValue()) {
							found = true;
							break;
						}
					}
					if (!found) {
						this.executeInsert("DELETE FROM QUOTE_SECTION WHERE QS_ID='"+sectionIdsInDb.get(i)+"';", true);
					}
				}
			}
			return true;
		}
		
		/**
		 * Unlike findLineIds, this lets an SQLException reach updateQuote, which in turn reports
		 * false through saveQuoteWithChildren.
		 */
		private List findSectionIds(Quote quote) throws SQLException {
			List returnValue = new ArrayList();
			ResultSet rs = executeQuery("SELECT QS_ID FROM QUOTE_SECTION WHERE QUOTE_ID=?;", quote.id);
			while(rs.next())
				returnValue.add(rs.getInt("QS_ID"));
                return returnValue;
        }
		
		/**
		 * Finds lines through their sections, so the lines of sections being removed are included
		 * and get deleted. An SQL error is printed, and the ids read so far are returned.
		 */
		private List findLineIds(Quote quote) throws SQLException
		{
			List returnValue = new ArrayList();
			try{
				ResultSet rs = executeQuery("SELECT QL_ID FROM QUOTE_LINE  WHERE QS_ID IN "  +
													"(SELECT QS_ID FROM QUOTE_SECTION WHERE QUOTE_ID=?);", quote.id);
				while(rs.next())
					returnValue.add(rs.getInt("QL_ID"));
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return returnValue;
		}
		
		/**
		 * An SQL error is logged and reported as false, which makes updateQuote skip that line.
		 */
		private boolean lineExists(int qlId)
		{
			int count;
			try {
				ResultSet rs = executeQuery("SELECT COUNT(QL_ID) as \"ITEM_COUNT\" FROM QUOTE_LINE WHERE QL_ID='"+ qlId +"';");
				rs.next();
				count = rs.getInt("ITEM_COUNT");
				return (count > 0);
			} catch (SQLException e) {
				log.log(Level.SEVERE, "SQL-Error while getting QuoteLine position! ", e);
			}
			return false;
		}
		
		/**
		 * Runs SQL text with no bound parameters. A null connection from HsqlDatabaseManager
		 * becomes an SQLException.
		 */
		private static ResultSet executeQuery(String sql) throws SQLException  
		{
			Connection  con = null;
			Statement st = null;
			ResultSet   rs = null;
			
			// -- do a query
			con = HsqlDatabaseManager.getConnection();
			if (con == null)
				throw new SQLException("HSQL-Connection could not be established!");
			st = con.createStatement();         // statement objects can be reused!
			rs = st.executeQuery(sql);    // run the query
			try {
				con.close();
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Error while closing connection!", e);
			}
			
			return rs;
		}
		
		/**
		 * Like the plain variant, but binds param to the first placeholder, so the SQL must
		 * contain exactly one question mark.
		 */
		private static ResultSet executeQuery(String sql, String param) throws SQLException  
		{
			Connection  con = null;
			PreparedStatement pStmt = null;
			ResultSet   rs = null;
			
			// -- do a query with a single bound string parameter
			con = HsqlDatabaseManager.getConnection();
			if (con == null)
				throw new SQLException("HSQL-Connection could not be established!");
			pStmt = con.prepareStatement(sql);
			pStmt.setString(1, param);
			rs = pStmt.executeQuery();
			try {
				con.close();
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Error while closing connection!", e);
			}
			
			return rs;
		}
		
		/**
		 * Runs one update on a connection opened with the given auto-commit mode, then returns the
		 * value of HSQLDB's identity(). With autoCommit false the update is committed explicitly,
		 * or rolled back and rethrown on failure. The only callers run DELETEs with autoCommit
		 * true and ignore the result.
		 */
		private static int executeInsert(String sql, boolean autoCommit) throws SQLException  
		{
			Connection con;
			PreparedStatement identityStmnt;
			Statement stmt;
			ResultSet resultSet;
			int returnValue;
			
			// --- Create connection
			con = HsqlDatabaseManager.openConnection(autoCommit);
			if (con == null)
				throw new SQLException("HSQL-Connection could not be established!");
			// --- Create prepared last id statement
			identityStmnt = con.prepareStatement("call identity()");
			
			// --- Execute insert on base object
			stmt = con.createStatement();         // statement objects can be reused!
			if(autoCommit)
				stmt.executeUpdate(sql);
			else
			{
				try {
					stmt.executeUpdate(sql);
					con.commit();
				} catch (SQLException e) {
					con.rollback();
					log.log(Level.SEVERE, "An error occured while executeUpdate! A Rollback was commited!", e);
					throw e;
				}
			}
			resultSet = identityStmnt.executeQuery();  
	        resultSet.next();
	        returnValue = resultSet.getInt(1);
	        try{
	        	resultSet.close();
	        	con.close();
	        } catch (SQLException e) {
				log.log(Level.SEVERE, "Error while closing connection!", e);
			}
			
			return returnValue;
		}
		
		/**
		 * Same flow as executeInsert, but the binder supplies the SQL and its parameters.
		 * insertLine and deleteQuote pass autoCommit false, so their statements are committed or
		 * rolled back here; the other callers rely on auto-commit.
		 */
		private static int executeStatementInsert(StatementBinder binder, boolean autoCommit) throws SQLException  
		{
			Connection con;
			PreparedStatement identityStmnt;
			PreparedStatement pStmt;
			ResultSet resultSet;
			int returnValue;
			
			// --- Create connection
			con = HsqlDatabaseManager.openConnection(autoCommit);
			if (con == null)
				throw new SQLException("HSQL-Connection could not be established!");
			// --- Create prepared last id statement
			identityStmnt = con.prepareStatement("call identity()");
			
			// The binder must prepare on this connection, so the identity() query below sees the
			// row it inserts.
			pStmt = binder.bindStatement(con);
			// --- Execute insert on base object
			if(autoCommit)
				pStmt.executeUpdate();
			else
			{
				try {
					pStmt.executeUpdate();
					con.commit();
				} catch (SQLException e) {
					con.rollback();
					log.log(Level.SEVERE, "An error occured while executeUpdate! A Rollback was commited!", e);
					throw e;
				}
			}
			resultSet = identityStmnt.executeQuery();  
	        resultSet.next();
	        returnValue = resultSet.getInt(1);
	        try{
	        	resultSet.close();
	        	con.close();
	        } catch (SQLException e) {
				log.log(Level.SEVERE, "Error while closing connection!", e);
			}
			return returnValue;
		}
		
		/**
		 * Builds ids of the form YYMM-NNNN. With no id yet for the month the result is YYMM-0001.
		 * Otherwise the part after the dash of the highest existing id is parsed, incremented and
		 * padded; for example, a last id of YYMM-0041 gives 42, then prefix "00", then YYMM-0042.
		 * A number part that is not numeric throws NumberFormatException.
		 */
		private String generateQuoteId() throws SQLException, NumberFormatException {
			Calendar date = new GregorianCalendar();
			// GMT keeps the year and month in the id independent of the server's default time
			// zone.
			date.setTimeZone(TimeZone.getTimeZone("GMT"));
			String newQId = null;
			
			String year = yearTwoDigits(date);
			String month = monthTwoDigits(date);
			
			int numberOfQids = countQuoteIds(year, month);
			if(numberOfQids > 0)
			{	// --- Find last quote id of current month
				String lastQId = findLastQuoteId(year, month);
				// --- Parse the number part of the quote id
				String numPartOfQId = lastQId.substring(lastQId.indexOf("-")+1);
				// --- Parse the given number part to an integer and increment it
				int idNr = Integer.parseInt(numPartOfQId);
				idNr++;
				// --- Generate new quote id
				String numPrefix = "";
				// Padding by size: 1 to 9 get "000", 10 to 99 get "00", 100 to 999 get "0", and
				// 1000 or more get none.
				if (idNr > 9)
				{
					if (idNr > 99)
					{
						if (idNr > 999)
						{
							// --- Four or more digits need no padding
						}
						else
							numPrefix = "0";
					} else
						numPrefix = "00";
				} else
					numPrefix = "000";
				newQId = year + month + "-" + numPrefix + idNr;
			}
			else
			{
				newQId = year + month + "-0001";
			}
			
			return newQId;
		}
	  
	  /**
	   * Inserts the header, then each section at its list index. Any exception is logged and gives
	   * false, but insertSection handles its own SQL errors, so a failed section does not make
	   * this return false.
	   */
	  private boolean insertQuote(Quote quote)
	  {
		  List currentSections;
		  
		  try {
			  // --- Insert quote
			  this.executeStatementInsert(quoteInsertStatement(quote), true);
			  // --- Insert quote's sections
			  currentSections = quote.sections;
			  if(currentSections != null  ||  currentSections.size() > 0)
			  {
				  for(int i = 0; i < currentSections.size(); i++)
				  {
					  QuoteSection qs = null;
					  qs = (QuoteSection)currentSections.get(i);
					  insertSection(qs, quote, i);
				  }
			  }
			  return true;
		  } catch (Exception e) {
			  log.log(Level.SEVERE, "Error while inserting quote! ", e);
			  return false;
		  }
	  }
	  
	  /**
	   * Writes the new QS_ID into qs.id before inserting the lines, which need it as their parent
	   * key. On an SQL error it logs and returns -1, and qs.id keeps its old value if the section
	   * insert itself failed.
	   */
	  private int insertSection(QuoteSection qs, Quote quote, int index)
	  {
		  List currentItems;
		  int qsId = -1;
		  
		  try {
			  // --- Insert section
			  qsId = executeStatementInsert(this.sectionInsertStatement(quote.id, qs, index), true);
			  qs.id = qsId;
			  // --- Insert section's items
			  currentItems = qs.items;
			  if(currentItems != null  ||  currentItems.size() > 0) {
				  for(int i = 0; i < currentItems.size(); i++)
				  {
					  CostItem item = null;
					  item = (CostItem)currentItems.get(i);
					  insertLine(item, qsId, i);
				  }
			  }
		  } catch (SQLException e) {
			  log.log(Level.SEVERE, "Error while inserting Sections! ", e);
		  }
		  return qsId;
	  }
	  
	  /**
	   * Runs with autoCommit false, so executeStatementInsert commits explicitly. On success
	   * item.id becomes the new QL_ID; on error the result is -1 and the item keeps its old id.
	   */
	  private int insertLine(CostItem item, int qsId, int index)
	  {
		  int qlId = -1;
		  
		  try {
			  // --- Insert item
			  qlId = executeStatementInsert(this.lineInsertStatement(qsId, item, index), false);
			  item.id = qlId;
		  } catch (SQLException e) {
			  log.log(Level.SEVERE, "Error while inserting QuoteLines! ", e);
		  }
		  return qlId;
	  }
	  
	  /**
	   * Values are bound by position, so their order must match the QUOTE table's column order.
	   * When buildingProject is null the partner value is SQL NULL. A missing creation date is
	   * stored as the current time, truncated to a date by java.sql.Date.
	   */
	  private StatementBinder quoteInsertStatement(final Quote quote)
	  {
		  return new StatementBinder() {
			@Override
			public final PreparedStatement bindStatement(Connection con) throws SQLException {
				PreparedStatement pStmt = null;
				pStmt = con.prepareStatement("INSERT INTO QUOTE VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);"); 
		    	pStmt.setString(1, quote.id);
				pStmt.setInt(2, quote.customerId());
				pStmt.setInt(3, quote.salesRepresentativeId());
				if(quote.buildingProject == null){ pStmt.setObject(4, null); }
				else 					 { pStmt.setInt(4, quote.partnerId());   }
				Date date;
				if(quote.creationDate == null) date = new Date();
				else 						   date = quote.creationDate;
		        pStmt.setDate(5, new java.sql.Date(date.getTime()));
		        pStmt.setString(6, quote.xmlFileUrl);
		        pStmt.setString(7, quote.pdfFileUrl);
		        pStmt.setBigDecimal(8, quote.subtotal);
		        pStmt.setBigDecimal(9, quote.grandTotal);
		        pStmt.setString(10, quote.firstTextSection);
		        pStmt.setString(11, quote.lastTextSection);
		        return pStmt;
			}
	    };
	  }
	  
	  /**
	   * index stores the section's position in the quote's list, which loadQuote sorts by. A null
	   * name is stored as an empty string.
	   */
	  private StatementBinder sectionInsertStatement(final String quoteId, final QuoteSection qs,
			  									final int index)
	  {
		  return new StatementBinder() {
				@Override
				public final PreparedStatement bindStatement(Connection con) throws SQLException {
					PreparedStatement pStmt = null;
					pStmt = con.prepareStatement("INSERT INTO QUOTE_SECTION VALUES (?, ?, ?, ?);"); 
			    	pStmt.setObject(1, null); // --- IDENTITY column
			    	pStmt.setString(2, quoteId);
			    	pStmt.setInt(3, index);
			    	pStmt.setString(4, qs.name == null ? "" : qs.name);
			        return pStmt;
				}
		    };
	  }
	  
	  /**
	   * Twelve positional values; index is the line's position within its section. A null name or
	   * category is stored as an empty string.
	   */
	  private StatementBinder lineInsertStatement(final int qsId, final CostItem item,
			  final int index)
	  {
		  return new StatementBinder() {
				@Override
				public final PreparedStatement bindStatement(Connection con) throws SQLException {
					PreparedStatement pStmt = null;
					pStmt = con.prepareStatement("INSERT INTO QUOTE_LINE VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"); 
			    	pStmt.setObject(1, null); // --- IDENTITY column
			    	pStmt.setInt(2, qsId);
			    	pStmt.setInt(3, index);
			    	pStmt.setString(4, item.description);
			    	pStmt.setString(5, item.name == null ? "" : item.name);
			    	pStmt.setBigDecimal(6, item.unitPrice);
			    	pStmt.setString(7, item.unit);
			    	pStmt.setBigDecimal(8, item.quantity);
			    	pStmt.setString(9, item.category == null ? "" : item.category);
			    	pStmt.setBigDecimal(10, item.listPrice);
			    	pStmt.setBigDecimal(11, item.netPrice);
			    	pStmt.setString(12, item.note);
			        return pStmt;
				}
		    };
	  }
	/**
	 * Static because it uses only the given quote's id.
	 */
	private static StatementBinder deleteQuoteStatement(final Quote o) {
		return new StatementBinder() {
			@Override
			public final PreparedStatement bindStatement(Connection con) throws SQLException {
				PreparedStatement pStmt = null;
				pStmt = con.prepareStatement("DELETE FROM QUOTE WHERE (QUOTE_ID=?);");
				pStmt.setString(1, o.id);
				return pStmt;
			}
		};
	}
	
	/**
	 * Binds the same values as quoteInsertStatement but in SET order, with the quote id last for
	 * the WHERE clause. The NULL partner and the current-date fallback work the same way.
	 */
	private StatementBinder quoteUpdateStatement(final Quote quote)
	  {
		  return new StatementBinder() {
				@Override
				public final PreparedStatement bindStatement(Connection con) throws SQLException {
					PreparedStatement pStmt = null;
					pStmt = con.prepareStatement("UPDATE QUOTE SET BP_ID=?, CUST_ID=?, SR_ID=?, " +
					    	                                        "CREATION_DATE=?, XML_FILE_URL=?, " +
					    	                                        "PDF_FILE_URL=?, SUBTOTAL=?, "							+
					    	                                        "GRANDTOTAL=?, FIRST_TEXT_SECTION=?, "					+
					    	                                        "LAST_TEXT_SECTION=? WHERE QUOTE_ID=?;"); 
			    	if(quote.buildingProject == null){ pStmt.setObject(1, null); }
					else 					 { pStmt.setInt(1, quote.partnerId());   } 
			    	pStmt.setInt(2, quote.customerId());
			    	pStmt.setInt(3, quote.salesRepresentativeId());
			    	Date date;
					if(quote.creationDate == null) date = new Date();
					else 						   date = quote.creationDate;
			        pStmt.setDate(4, new java.sql.Date(date.getTime()));
			    	pStmt.setString(5, quote.xmlFileUrl);
			    	pStmt.setString(6, quote.pdfFileUrl);
			    	pStmt.setBigDecimal(7, quote.subtotal);
			    	pStmt.setBigDecimal(8, quote.grandTotal);
			    	pStmt.setString(9, quote.firstTextSection);
			    	pStmt.setString(10, quote.lastTextSection);
			    	pStmt.setString(11, quote.id);
			        return pStmt;
				}
		    };
	  }
	
	/**
	 * The row is chosen by qs.id, written into the SQL text; only QUOTE_ID, INDEX and NAME are
	 * bound and changed.
	 */
	private StatementBinder sectionUpdateStatement(final String quoteId, final QuoteSection qs,
			final int index)
	{
		return new StatementBinder() {
			@Override
			public final PreparedStatement bindStatement(Connection con) throws SQLException {
				PreparedStatement pStmt = null;
				pStmt = con.prepareStatement("UPDATE QUOTE_SECTION SET QUOTE_ID=?, INDEX=?, "	+
											 "NAME=? WHERE QS_ID='" + qs.id + "';"); 
		    	pStmt.setString(1, quoteId);
		    	pStmt.setInt(2, index);
		    	pStmt.setString(3, qs.name == null ? "" : qs.name);
		        return pStmt;
			}
		};
	}
	
	/**
	 * Binds the CostItem fields in the same order as lineInsertStatement, without the identity
	 * value, and picks the row by item.id. qsId and index are rewritten so the stored line follows
	 * its current section and position.
	 */
	private StatementBinder lineUpdateStatement(final int qsId, final CostItem item,
			  															final int index)
	{
		return new StatementBinder() {
			@Override
			public final PreparedStatement bindStatement(Connection con) throws SQLException {
				PreparedStatement pStmt = null;
				pStmt = con.prepareStatement("UPDATE QUOTE_LINE SET QS_ID=?, INDEX=?, ITEM_KEY=?, "	+
											 "NAME=?, QUANTITY=?, UNIT=?, UNIT_PRICE=?, CURRENCY=?, "	+
											 "LINE_TOTAL=?, TAX=?, TAX_CODE=? WHERE QL_ID='"			+
											 item.id + "';"); 
		    	pStmt.setInt(1, qsId);
		    	pStmt.setInt(2, index);
		    	pStmt.setString(3, item.description);
		    	pStmt.setString(4, item.name == null ? "" : item.name);
		    	pStmt.setBigDecimal(5, item.unitPrice);
		    	pStmt.setString(6, item.unit);
		    	pStmt.setBigDecimal(7, item.quantity);
		    	pStmt.setString(8, item.category == null ? "" : item.category);
		    	pStmt.setBigDecimal(9, item.listPrice);
		    	pStmt.setBigDecimal(10, item.netPrice);
		    	pStmt.setString(11, item.note);
		        return pStmt;
			}
		};
	}
	
	/**
	 * Returns the last two digits of a four-digit year.
	 */
	private static String yearTwoDigits(Calendar date) {
		String year = date.get(Calendar.YEAR) + "";
		return year.substring(2, 4);
	}
	
	/**
	 * Calendar.MONTH starts at zero, so 1 is added. A single-digit month gets a leading zero; for
	 * example, MONTH 2 becomes "03".
	 */
	private static String monthTwoDigits(Calendar date) {
		String month = date.get(Calendar.MONTH)+1 + "";
		if(month.length() < 2)
			month ="0"+ month;
		return month;
	}
  
}
