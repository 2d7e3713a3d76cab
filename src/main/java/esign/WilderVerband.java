/*
 * Lays out the Wilder Verband bar pattern row by row inside a region. createGroup rotates the
 * layout frame by -angle, fills rows upward from the start point, fills rows downward from the
 * start point, and then rotates back with toModel(angle). In each regular row the allowed lengths
 * of the first piece come from markX (a joint recorded in the neighbouring row), offsetX and
 * minLength, through findStart, findEnd and splitInterval. That piece is taken from the remainder
 * pool (findStickLength, addRemainder) or cut from a new bar (addPartialBar), and whole bars then
 * fill the row. layoutBars, setAlternating and setHalfStart set state that createGroup reads, and
 * createGroup advances the rowType and rowIndex fields as it goes.
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.Log;
import com.belretra.x3d.X3DBrowser;

import java.awt.Color;

/**
 * Erzeugt das <b>Wilde Verband</b> Layout-Pattern.
 */
public final class WilderVerband extends BarLayout {

   /**
    * Kennzeichen ob es sich um Variante Wilder Verband I oder II handelt.
    */
   private int variant = 0;


   private int[] offsets = new int[] {4, 6,
                                      2, 9, 2, 5,
                                      2, 7, 3,
                                      6,
                                      8, 2, 4, 6,
                                      3, 9, 2, 7, 4,
                                      6, 2, 8, 2, 4, 7, 3};

   private int counter = 0;

   /**
    * Row cycle length; -1 disables it. With a cycle, createGroup turns every rowsPerCycle-th row
    * into rowType 2, and values below 2 are reset to -1 there.
    */
   private int rowsPerCycle = -1;

   /**
    * Position inside the row cycle. It starts at 1 and is advanced modulo rowsPerCycle after each
    * row; when it wraps to 0, the next row gets rowType 2. The downward pass resets it to
    * rowsPerCycle - 1.
    */
   private int rowIndex = 1;

   /**
    * Index into widths for the current row: 0 for a regular staggered row, 2 for the single row of
    * a cycle. Only rowType 0 rows go through the markX and remainder logic.
    */
   private int rowType = 0;

   /**
    * Minimum stagger used against markX in findStart and findEnd. For variant 0 it is a quarter of
    * lengths[0] (for example 1000 gives 250); otherwise it is widths[0].
    */
   private double offsetX;

   /**
    * Shortest piece length accepted, set to widths[0] in createGroup; splitInterval and findEnd
    * reject gaps or lengths below it.
    */
   private double minLength;

   // Gibt an, ob die Reihenzählung um eins versetzt beginnt
   private boolean halfStart = false;


   /**
    * variant is read only in createGroup, where 0 selects the quarter-length stagger and any other
    * value selects the bar-width stagger.
    */
   public WilderVerband(X3DBrowser browser, int variant, InstallableItem b) {
      super(browser, b);
      this.variant = variant;
   }

   /**
    * Übernimmt die Verlegeparameter und die Anzahl Reihen pro Zyklus.
    */
   public final void layoutBars(double wasteLoss, double yLimit, BoundaryHolder[] layoutRegionBorders,
                                String[] compositionNames, int rowsPerCycle, String defaultName, Color color) {
      // Stored as given; createGroup checks it later, so an invalid value such as 1 does not fail
      // here.
      this.rowsPerCycle = rowsPerCycle;
      addRemainderBar(wasteLoss, yLimit, layoutRegionBorders, compositionNames, defaultName, color);
   }

   public final void setAlternating(boolean b) {
      // altStyle is inherited. When true, rows with odd rowNumber use direction 1 and rows with
      // even rowNumber use direction 0 in the remainder lookups and bar placement; when false,
      // every row uses 0.
      altStyle = b;
   }

   /**
    * Beginnt die Reihenzählung um eins versetzt.
    */
   public final void setHalfStart() {
      // Shifts the row numbering by one in both passes (upward from 1 instead of 0, downward from
      // 3 instead of 2), which flips the parity that picks the alternating direction.
      halfStart = true;
   }


   /**
    * Builds the whole layout in the rotated frame in two passes that share markX, the mark flags
    * and the cycle fields. The upward pass runs while zPos <= bounds.maxY and the downward pass
    * while zPos >= bounds.minY minus the row width; the direction of each pass depends on where
    * the start point sits inside its strip.
    */
   @Override
   public final TransformNode2 createGroup(ProgressMonitor progressMonitor) {
      double xPos;
      double zPos;

      // x of the joint in the previous row that the next row is positioned against; it is updated
      // after every first piece and by the first whole bar placed in a row.
      double markX = 0.D;
      // Tolerance for deciding that the start point lies on the upper edge of its strip.
      double epsilon = 0.001D;

      // Gesetzt, sobald in einer Reihe von rechts bzw. links eine Marke für die Folgereihe feststeht
      boolean rightMarkSet = false;
      boolean leftMarkSet = false;

      // startLeft/startRight: the start point is within offsetX of the strip's left or right edge.
      // movePoint: the start point sits on the strip's top edge, so the start row is shifted one
      // row down.
      boolean startLeft = false;
      boolean startRight = false;
      boolean movePoint = false;

      // Marke für den zweiten Durchlauf (nach unten)
      double firstMarkX = 0.D;

      // Example: lengths[0] = 1200 with variant 0 gives offsetX = 300; with any other variant and
      // widths[0] = 150, offsetX = 150.
      if (variant == 0) {
         offsetX = widthsOrLengthsQuarter();
      } else {
         offsetX = widths[0];
      }
      minLength = widths[0];

      // A cycle of 0 or 1 would make rowIndex wrap to 0 after every row, so only -1 or values of 2
      // and more are kept.
      if (rowsPerCycle != -1 && rowsPerCycle < 2) {
         rowsPerCycle = -1;
      }

      label = "Wilder Verband";

      // With a border and an active cycle, the start is passed explicitly as half of widths[2]
      // above the origin; in every other case initStart receives null and true.
      if (useBordered && rowsPerCycle != -1) {

         initStart(new Vector2d(0.D, widths[2] / 2.D), false, null);
      } else {
         initStart(null, true, null);
      }

      // Das Layout aller Bögen wird komplett im Ursprung gerechnet
      // und dann entsprechend der Parquettiergeometrie transformiert.
      rotateLayout(-angle);

      // Row estimate used only as the progress monitor's total. For example, a span of 2000 with
      // widths[0] = 100 gives 20 + 3 = 23 steps.
      int rows = (int) ((bounds.maxY - bounds.minX) / widths[0]) + 3;

      // For progress bar
      if (progressMonitor != null) {
         progressMonitor.start("", rows);
      }

      findRegion(startPoint.y, startPoint.y + widths[0]);

      // Initialisierung
      xPos = startPoint.x;
      zPos = startPoint.y;


      // Zeilennummer (von unten nach oben hochgezählt)
      int rowNumber = 0;
      if (halfStart) {
         rowNumber = 1;
      }

      // Boundingbox der aktuellen (Teil-)Reihe
      BoundingBox bbRow = null;
      BoundingBox rowBox = null;

      // Strip of the start row, from zPos up by the current row width; when it is null the overall
      // bounds are used for the edge tests below.
      double vLen = widths[rowType];
      bbRow = findRegion(zPos, zPos + vLen);

      double rightMax;
      if (bbRow != null) {
         rightMax = bbRow.maxX;
      } else {
         rightMax = bounds.maxX;
      }

      // A start within offsetX of the right edge selects the right-to-left branch of the upward
      // pass.
      if (xPos >= rightMax - offsetX) {
         startRight = true;
      }

      double bminX;
      double bmaxY;

      // Because of the conversion to the layout frame, the start y may equal the strip's top edge;
      // adding epsilon makes that case count as lying on the edge.
      double epsYlimit = zPos + epsilon;

      if (bbRow != null) {
         bminX = bbRow.minX;
         bmaxY = bbRow.maxY;
      } else {
         bminX = bounds.minX;
         bmaxY = bounds.maxY;
      }

      // Testen, ob Startpunkt und obere Grenze identisch sind
      // darf sein, wegen Umrechnung
      if (epsYlimit >= bmaxY) {
         movePoint = true;
      }

      if (xPos <= bminX + offsetX) {
         startLeft = true;
      }

      // Remembered before the shift below so that the downward pass knows the upward pass was
      // skipped.
      boolean startLeftMoved = startLeft && movePoint;

      // Moves the start one row down. If that lower strip exists, the row starts at its left edge
      // and is treated as a left start, even if the original start was not near the left edge.
      if (movePoint) {
         zPos -= widths[rowType];

         bbRow = findRegion(zPos, zPos + vLen);

         if (bbRow != null) {
            bminX = bbRow.minX;

            startLeft = true;
            startLeftMoved = true;
            xPos = bminX;
         }
      }

      // The upward pass is skipped only when the start was both near the left edge and moved down;
      // the downward pass then handles those rows alone.
      if (!startLeft || !movePoint) {
         // Right-to-left upward pass: every regular row starts at the right edge of its strip and
         // bars are placed towards decreasing x.
         if (startRight) {
            if (bbRow != null) {
               xPos = bbRow.maxX;
            }

            while (true) {
               if (zPos <= bounds.maxY) {
                  if (Log.isEnabled(8L)) Log.log(8L, "----------------------------");
                  if (Log.isEnabled(8L)) Log.log(8L, "------ Reihe " + rowNumber + " --------");
                  if (Log.isEnabled(8L)) Log.log(8L, "----------------------------");
                  // Width of the strip of the row laid just before; splitInterval reduces it
                  // modulo the bar length to locate the neighbouring joint. It is 0 for the first
                  // row.
                  double prevRowWidth = rowBox != null ? rowBox.maxX - rowBox.minX : 0.D;
                  // Only regular rows are staggered against markX; rows of another type are filled
                  // from the left by addBarOrRemainder.
                  if (rowType == 0) {
                     rowNumber++;

                     int alternatingDirection;
                     if (altStyle) {
                        alternatingDirection = (rowNumber % 2 != 0) ? 1 : 0;
                     } else {
                        alternatingDirection = 0;
                     }

                     // No mark exists before the first bar of the pass, so the first row begins
                     // directly with whole bars from the right edge.
                     if (rightMarkSet) {
                        // Suche bei rechter Begrenzung nach Restkörper
                        double[] startInfo = findStart(xPos, markX, false);
                        double stickLength = -1;

                        double[][] splitValues = new double[0][];
                        if (startInfo != null) {
                           splitValues = splitInterval(startInfo[0], startInfo[1], prevRowWidth);
                           // With two intervals, the one below the neighbour joint is tried first;
                           // the one above the joint is tried only when the first finds no
                           // remainder.
                           switch (splitValues.length) {
                              case 1:
                                 stickLength = findStickLength(splitValues[0][0], splitValues[0][1], alternatingDirection, 1);
                                 break;
                              case 2:
                                 stickLength = findStickLength(splitValues[0][0], splitValues[0][1], alternatingDirection, 1);
                                 if (stickLength == -1) {
                                    stickLength = findStickLength(splitValues[1][0], splitValues[1][1], alternatingDirection, 1);
                                 }
                                 break;
                              default:
                                 stickLength = -1;
                                 break;
                           }
                        }

                        // Restreihen weiter
                        if (startInfo != null && stickLength != -1) {
                           xPos -= stickLength;
                           addRemainder(xPos, zPos, stickLength, false, alternatingDirection, 1);
                           markX = xPos;
                        }
                        // Das Verlegemuster beginnt nicht an passendem Rastermaß
                        // Suche nach Restkörper am Reihenende und passe
                        // Steinlänge entsprechend an
                        else {
                           // No suitable remainder for the start gap, so findEnd supplies
                           // [minimum, maximum] lengths for a piece ending beyond the neighbour's
                           // offset, and the pool is searched again.
                           double[] endInfo = findEnd(xPos, markX, false);
                           double[][] splitEndValues = null;
                           if (endInfo != null) {
                              splitEndValues = splitInterval(endInfo[0], endInfo[1], prevRowWidth);
                              switch (splitEndValues.length) {
                                 case 1:
                                    stickLength = findStickLength(splitEndValues[0][0], splitEndValues[0][1], alternatingDirection, 1);
                                    break;
                                 case 2:
                                    stickLength = findStickLength(splitEndValues[0][0], splitEndValues[0][1], alternatingDirection, 1);
                                    if (stickLength == -1) {
                                       stickLength = findStickLength(splitEndValues[1][0], splitEndValues[1][1], alternatingDirection, 1);
                                    }
                                    break;
                                 default:
                                    stickLength = -1;
                                    break;
                              }
                           }

                           if (splitEndValues != null && stickLength != -1) {
                              xPos -= stickLength;
                              addRemainder(xPos, zPos, stickLength, false, alternatingDirection, 1);
                              markX = xPos;
                           } else {
                              // Still no remainder, so a length is chosen to cut from a new bar:
                              // the upper end of the last start interval, otherwise the upper end
                              // of the last end interval (or endInfo[1] when splitting left none),
                              // otherwise the start gap itself.
                              if (startInfo != null && splitValues.length != 0) {
                                 switch (splitValues.length) {
                                    case 1:
                                       stickLength = splitValues[0][1];
                                       break;
                                    case 2:
                                       stickLength = splitValues[1][1];
                                       break;
                                    default:
                                       break;
                                 }
                              } else if (splitEndValues != null) {
                                 switch (splitEndValues.length) {
                                    case 1:
                                       stickLength = splitEndValues[0][1];
                                       break;
                                    case 2:
                                       stickLength = splitEndValues[1][1];
                                       break;
                                    default:
                                       stickLength = endInfo[1];
                                       if (Log.isEnabled(8L)) Log.debug("Mindeststartlänge kann nicht eingehalten werden !!!");
                                       break;
                                 }
                              } else if (startInfo != null) {
                                 stickLength = startInfo[0];
                              } else {
                                 Log.error("*** Es konnte kein Stab eingefügt werden!");
                              }

                              xPos -= stickLength;
                              // The cut piece ends at the old xPos. Its leftover goes into the
                              // pool under mode 2, the value that left-to-right rows pass to
                              // findStickLength.
                              addPartialBar(xPos, zPos, stickLength, false, alternatingDirection, 2);
                              markX = xPos;
                           }
                        }
                     }

                     BarRemainder result;

                     // Add bars until left border is reached
                     do {
                        xPos -= this.lengths[0];
                        result = addWholeBar(xPos, zPos, false, alternatingDirection, 4);
                        if (result.barAdded != 1) {
                           if (Log.isEnabled(8L))
                              Log.debug("    Wilder Verband: Stab eingefügt in Reihe: " + rowNumber + " (von rechts nach links)");
                        }

                        if (result.barAdded != 1 && !rightMarkSet) {
                           markX = xPos;
                           rightMarkSet = true;
                        }
                     } while (xPos >= bounds.minX - this.lengths[rowType]);
                     // From the second row on, every regular row searches for a start piece
                     // against markX.
                     rightMarkSet = true;
                  }
                  // Reihe vom abweichenden Reihentyp
                  else {
                     // addBarOrRemainder returns the advance in x; the loop repeats until the next
                     // position passes bounds.maxX.
                     while ((xPos += addBarOrRemainder(xPos, zPos, false, rowType)) <= bounds.maxX) {
                        ;
                     }
                  }

                  // Calculate y position for next row
                  zPos += widths[rowType];

                  // Example with rowsPerCycle = 3: rowIndex 1→2 gives type 0, 2→0 gives type 2,
                  // 0→1 gives type 0, so every third row is a single row. zPos has already moved
                  // by the width of the row just laid.
                  if (rowsPerCycle != -1) {
                     rowIndex++;
                     rowIndex %= rowsPerCycle;
                     if (rowIndex == 0) {
                        rowType = 2; // single row (NOT alternating)
                     } else {
                        // nächste Reihe normal
                        rowType = 0;
                     }
                  }

                  // The strip for the next row gives its start: regular rows in this branch begin
                  // at the right edge, other row types at the left edge.
                  rowBox = findRegion(zPos, zPos + widths[rowType]);

                  if (rowType == 0) {
                     xPos = rowBox != null ? rowBox.maxX : bounds.maxX;
                  } else {
                     xPos = rowBox != null ? rowBox.minX : bounds.minX;
                  }


                  if (progressMonitor != null) {
                     progressMonitor.advance(1);
                  }
               } else {
                  break;
               }
            }

         } else {
            // Left-to-right upward pass: regular rows start at the left edge of their strip and
            // bars are placed towards increasing x.
            while (true) {
               if (zPos <= bounds.maxY) {
                  if (Log.isEnabled(8L)) Log.log(8L, "----------------------------");
                  if (Log.isEnabled(8L)) Log.log(8L, "------ Reihe " + rowNumber + " --------");
                  if (Log.isEnabled(8L)) Log.log(8L, "----------------------------");
                  double prevRowWidth = rowBox != null ? rowBox.maxX - rowBox.minX : 0.D;
                  if (rowType == 0) {
                     rowNumber++;

                     int alternatingDirection;
                     if (altStyle) {
                        alternatingDirection = (rowNumber % 2 != 0) ? 1 : 0;
                     } else {
                        alternatingDirection = 0;
                     }

                     // Mirror of the right-to-left search: findStart and findEnd look left of
                     // markX, and findStickLength is asked for type 2.
                     if (leftMarkSet) {
                        double stickLength = -1;
                        // Suche bei linker Begrenzung nach Restkörper
                        double[] startInfo = findStart(xPos, markX, true);

                        double[][] splitValues = new double[0][];
                        if (startInfo != null) {
                           splitValues = splitInterval(startInfo[0], startInfo[1], prevRowWidth);
                           switch (splitValues.length) {
                              case 1:
                                 stickLength = findStickLength(splitValues[0][0], splitValues[0][1], alternatingDirection, 2);
                                 break;
                              case 2:
                                 stickLength = findStickLength(splitValues[0][0], splitValues[0][1], alternatingDirection, 2);
                                 if (stickLength == -1) {
                                    stickLength = findStickLength(splitValues[1][0], splitValues[1][1], alternatingDirection, 2);
                                 }
                                 break;
                              default:
                                 stickLength = -1;
                                 break;
                           }
                        }

                        // Restreihen weiter
                        if (startInfo != null && stickLength != -1) {
                           // The remainder starts at xPos, so xPos moves right past it and its
                           // right end becomes the mark.
                           addRemainder(xPos, zPos, stickLength, false, alternatingDirection, 2);
                           xPos += stickLength;
                           markX = xPos;
                        }
                        // Das Verlegemuster beginnt nicht an passendem Rastermaß
                        // Suche nach Restkörper am Reihenende und passe
                        // Steinlänge entsprechend an
                        else {
                           double[] endInfo = findEnd(xPos, markX, true);
                           double[][] splitEndValues = null;
                           if (endInfo != null) {
                              splitEndValues = splitInterval(endInfo[0], endInfo[1], prevRowWidth);
                              switch (splitEndValues.length) {
                                 case 1:
                                    stickLength = findStickLength(splitEndValues[0][0], splitEndValues[0][1], alternatingDirection, 2);
                                    break;
                                 case 2:
                                    stickLength = findStickLength(splitEndValues[0][0], splitEndValues[0][1], alternatingDirection, 2);
                                    if (stickLength == -1) {
                                       stickLength = findStickLength(splitEndValues[1][0], splitEndValues[1][1], alternatingDirection, 2);
                                    }
                                    break;
                                 default:
                                    stickLength = -1;
                                    break;
                              }
                           }

                           if (splitEndValues != null && stickLength != -1) {
                              addRemainder(xPos, zPos, stickLength, false, alternatingDirection, 2);
                              xPos += stickLength;
                              markX = xPos;
                           } else {
                              // Fallback order for the cut length is the same as in the
                              // right-to-left branch: last start interval, then end interval or
                              // endInfo[1], then the start gap.
                              if (startInfo != null && splitValues.length != 0) {
                                 switch (splitValues.length) {
                                    case 1:
                                       stickLength = splitValues[0][1];
                                       break;
                                    case 2:
                                       stickLength = splitValues[1][1];
                                       break;
                                    default:
                                       break;
                                 }
                              } else if (endInfo != null) {
                                 switch (splitEndValues.length) {
                                    case 1:
                                       stickLength = splitEndValues[0][1];
                                       break;
                                    case 2:
                                       stickLength = splitEndValues[1][1];
                                       break;
                                    default:
                                       stickLength = endInfo[1];
                                       if (Log.isEnabled(8L)) Log.debug("Mindeststartlänge kann nicht eingehalten werden !!!");
                                       break;
                                 }
                              } else if (startInfo != null) {
                                 stickLength = startInfo[0];
                              } else {
                                 Log.error("########## Es konnte kein Stab eingefügt werden!");
                              }

                              // Cut from a new bar starting at xPos; the leftover is stored under
                              // mode 1, the value right-to-left rows pass to findStickLength.
                              addPartialBar(xPos, zPos, stickLength, false, alternatingDirection, 1);
                              xPos += stickLength;
                              markX = xPos;
                           }
                        }
                     }

                     BarRemainder result;


                     // Add bars until right border is reached
                     for (; xPos < bounds.maxX; xPos += this.lengths[0]) {
                        result = addWholeBar(xPos, zPos, false, alternatingDirection, 4);
                        if (result.barAdded != 1) {
                           if (Log.isEnabled(8L)) Log.debug("    Wilder Verband: Stab eingefügt in Reihe: " + rowNumber);
                        }

                        // The first placed bar of the pass also sets firstMarkX, which seeds markX
                        // for the downward pass.
                        if (result.barAdded != 1 && !leftMarkSet) {
                           markX = xPos;
                           firstMarkX = xPos;
                           leftMarkSet = true;
                        }
                     }
                     // rightMarkSet is not read in this loop; it matters for the downward pass. It
                     // is raised when the row produced no left mark.
                     if (!leftMarkSet) {
                        rightMarkSet = true;
                     }
                  }
                  // Reihe vom abweichenden Reihentyp
                  else {
                     while ((xPos += addBarOrRemainder(xPos, zPos, false, rowType)) <= bounds.maxX) {
                        ;
                     }
                  }

                  // Calculate y position for next row
                  zPos += widths[rowType];
                  if (rowsPerCycle != -1) {
                     rowIndex++;
                     rowIndex %= rowsPerCycle;
                     if (rowIndex == 0) {
                        rowType = 2; // single row (NOT alternating)
                     } else {
                        // nächste Reihe normal
                        rowType = 0;
                     }
                  }

                  rowBox = findRegion(zPos, zPos + widths[rowType]);

                  // startRight is false throughout this branch, so every row here starts at the
                  // left edge of its strip.
                  if (startRight) {
                     xPos = rowBox != null ? rowBox.maxX : bounds.maxX;
                  } else {
                     xPos = rowBox != null ? rowBox.minX : bounds.minX;
                  }

                  if (progressMonitor != null) {
                     progressMonitor.advance(1);
                  }
               } else {
                  break;
               }
            }
         }
      }

      // Resets the cycle for the downward pass. rowIndex = rowsPerCycle - 1 makes the first
      // increment wrap to 0, so the row after the first downward row is a single row (rowType 2).
      // Without a cycle the value is not read.
      rowType = 0;
      rowIndex = rowsPerCycle - 1;

      // Zweiter Durchlauf: von der Startreihe aus nach unten
      rowNumber = 2;
      if (halfStart) {
         rowNumber = 3;
      }

      // The downward pass starts again at the start point. After a left-to-right upward pass, the
      // right-to-left loop below lays the part of the start row left of startPoint.x, with markX
      // set to the first joint recorded there.
      xPos = startPoint.x;
      zPos = startPoint.y;

      markX = firstMarkX;

      // Applies the same one-row shift down as the upward pass did.
      if (movePoint) {
         zPos -= widths[rowType];
      }

      // The start row was laid completely by the right-to-left upward pass. Without a cycle the
      // pass moves one row down; with a cycle the row type switches to 2 and zPos stays put.
      // Either way, the first regular row gets a number one lower.
      if (startRight) {
         rowNumber--;
         if (rowsPerCycle != -1) {
            rowType = 2;
         } else {
            zPos -= widths[rowType];
         }
         bbRow = findRegion(zPos, zPos + widths[rowType]);
         if (bbRow != null) {
            xPos = bbRow.maxX;
         }
      }

      // Reihe unterhalb der Startreihe
      bbRow = findRegion(zPos - widths[rowType], zPos);
      BoundingBox lowerRowBox = null;

      // The upward pass was skipped. Rows here start at the left edge of their strip, and the
      // first row fills rightward from it with whole bars, since no mark is set yet.
      if (startLeftMoved) {
         xPos = bbRow == null ? bounds.minX : bbRow.minX;

         while (true) {
            // The bound includes one row width below bounds.minY, so a row that only partly
            // overlaps the bottom edge is still laid.
            if (zPos >= bounds.minY - widths[rowType]) {
               if (Log.isEnabled(8L)) Log.log(8L, "----------------------------");
               if (Log.isEnabled(8L)) Log.log(8L, "------ Reihe " + rowNumber + " --------");
               if (Log.isEnabled(8L)) Log.log(8L, "----------------------------");
               // lowerRowBox is the strip of the row laid just before, above the current one; it
               // is null for the first downward row, giving a width of 0.
               double prevRowWidth = lowerRowBox != null ? lowerRowBox.maxX - lowerRowBox.minX : 0.D;
               if (rowType == 0) {
                  rowNumber--;

                  int alternatingDirection;
                  if (altStyle) {
                     alternatingDirection = (rowNumber % 2 != 0) ? 1 : 0;
                  } else {
                     alternatingDirection = 0;
                  }

                  if (rightMarkSet) {
                     // Suche nach Restkörper
                     double[] startInfo = findStart(xPos, markX, false);
                     double stickLength = -1;

                     double[][] splitValues = new double[0][];
                     if (startInfo != null) {
                        splitValues = splitInterval(startInfo[0], startInfo[1], prevRowWidth);
                        switch (splitValues.length) {
                           case 1:
                              stickLength = findStickLength(splitValues[0][0], splitValues[0][1], alternatingDirection, 1);
                              break;
                           case 2:
                              stickLength = findStickLength(splitValues[0][0], splitValues[0][1], alternatingDirection, 1);
                              if (stickLength == -1) {
                                 stickLength = findStickLength(splitValues[1][0], splitValues[1][1], alternatingDirection, 1);
                              }
                              break;
                           default:
                              stickLength = -1;
                              break;
                        }
                     }

                     // Restreihen weiter
                     if (startInfo != null && stickLength != -1) {
                        xPos -= stickLength;
                        addRemainder(xPos, zPos, stickLength, false, alternatingDirection, 1);
                        markX = xPos;
                     } else {
                        double[] endInfo = findEnd(xPos, markX, false);
                        double[][] splitEndInfo = null;
                        if (endInfo != null) {
                           splitEndInfo = splitInterval(endInfo[0], endInfo[1], prevRowWidth);
                           switch (splitEndInfo.length) {
                              case 1:
                                 stickLength = findStickLength(splitEndInfo[0][0], splitEndInfo[0][1], alternatingDirection, 1);
                                 break;
                              case 2:
                                 stickLength = findStickLength(splitEndInfo[0][0], splitEndInfo[0][1], alternatingDirection, 1);
                                 if (stickLength == -1) {
                                    stickLength = findStickLength(splitEndInfo[1][0], splitEndInfo[1][1], alternatingDirection, 1);
                                 }
                                 break;
                              default:
                                 stickLength = -1;
                                 break;
                           }
                        }

                        if (splitEndInfo != null && stickLength != -1) {
                           xPos -= stickLength;
                           addRemainder(xPos, zPos, stickLength, false, alternatingDirection, 1);
                           markX = xPos;
                        } else {
                           if (startInfo != null && splitValues.length != 0) {
                              switch (splitValues.length) {
                                 case 1:
                                    stickLength = splitValues[0][1];
                                    break;
                                 case 2:
                                    stickLength = splitValues[1][1];
                                    break;
                                 default:
                                    break;
                              }
                           } else if (splitEndInfo != null) {
                              switch (splitEndInfo.length) {
                                 case 1:
                                    stickLength = splitEndInfo[0][1];
                                    break;
                                 case 2:
                                    stickLength = splitEndInfo[1][1];
                                    break;
                                 default:
                                    stickLength = endInfo[1];
                                    if (Log.isEnabled(8L)) Log.debug("Mindeststartlänge kann nicht eingehalten werden !!!");
                                    break;
                              }
                           } else if (startInfo != null) {
                              stickLength = startInfo[0];
                           } else {
                              Log.error("*** Es konnte kein Stab eingefügt werden!");
                           }

                           xPos -= stickLength;
                           addPartialBar(xPos, zPos, stickLength, false, alternatingDirection, 2);
                           markX = xPos;
                        }
                     }
                  }

                  BarRemainder result;

                  // Whole bars from xPos rightwards until bounds.maxX; the first placed bar sets
                  // the mark if leftMarkSet is still false.
                  for (; xPos < bounds.maxX; xPos = xPos + this.lengths[0]) {
                     result = addWholeBar(xPos, zPos, false, alternatingDirection, 4);
                     if (result.barAdded != 1) {
                        if (Log.isEnabled(8L)) {
                           Log.debug("    Wilder Verband: Stab eingefügt in Reihe: " + rowNumber);
                        }
                     }
                     if (result.barAdded != 1 && !leftMarkSet) {
                        markX = xPos;
                        leftMarkSet = true;
                     }
                  }

                  rightMarkSet = true;
               }
               // Reihe vom abweichenden Reihentyp
               else {
                  while ((xPos += addBarOrRemainder(xPos, zPos, false, rowType)) <= bounds.maxX) {
                     ;
                  }
               }

               // Unlike the upward pass, the cycle advances before zPos moves. The step down
               // therefore uses the width of the row about to be laid, which puts its top edge at
               // the previous row's bottom.
               if (rowsPerCycle != -1) {
                  rowIndex++;
                  rowIndex %= rowsPerCycle;
                  if (rowIndex == 0) {
                     rowType = 2; // single row (NOT alternating)
                  } else {
                     // nächste Reihe normal
                     rowType = 0;
                  }
               }

               zPos -= widths[rowType];
               lowerRowBox = findRegion(zPos, zPos + widths[rowType]);

               // Every row in this branch starts at the left edge of its strip, or at bounds.minX
               // when the strip is empty.
               xPos = lowerRowBox != null ? lowerRowBox.minX : bounds.minX;

               if (progressMonitor != null) {
                  progressMonitor.advance(1);
               }
            } else {
               break;
            }
         }
      } else {

         // Right-to-left downward pass. It continues the marks left by the upward pass, starting
         // from startPoint.x in the start row, or from the right edge of the row below when the
         // start was near the right edge.
         while (true) {

            if (zPos >= bounds.minY - widths[rowType]) {

               if (Log.isEnabled(8L)) Log.log(8L, "----------------------------");
               if (Log.isEnabled(8L)) Log.log(8L, "------ Reihe " + rowNumber + " --------");
               if (Log.isEnabled(8L)) Log.log(8L, "----------------------------");
               double prevRowWidth = lowerRowBox != null ? lowerRowBox.maxX - lowerRowBox.minX : 0.D;
               if (rowType == 0) {
                  rowNumber--;

                  // Direction index for this row, derived from rowNumber parity as in the other
                  // passes.
                  int w;
                  if (altStyle) {
                     w = (rowNumber % 2 != 0) ? 1 : 0;
                  } else {
                     w = 0;
                  }

                  // If the upward pass left no right mark, the first row skips the start-piece
                  // search and begins with whole bars from xPos.
                  if (rightMarkSet) {
                     // Suche nach Restkörper
                     double[] startInfo = findStart(xPos, markX, false);
                     double stickLength = -1;

                     double[][] splitValues = new double[0][];
                     if (startInfo != null) {
                        splitValues = splitInterval(startInfo[0], startInfo[1], prevRowWidth);
                        switch (splitValues.length) {
                           case 1:
                              stickLength = findStickLength(splitValues[0][0], splitValues[0][1], w, 1);
                              break;
                           case 2:
                              stickLength = findStickLength(splitValues[0][0], splitValues[0][1], w, 1);
                              if (stickLength == -1) {
                                 stickLength = findStickLength(splitValues[1][0], splitValues[1][1], w, 1);
                              }
                              break;
                           default:
                              stickLength = -1;
                              break;
                        }
                     }

                     // Restreihen weiter
                     if (startInfo != null && stickLength != -1) {
                        xPos -= stickLength;
                        addRemainder(xPos, zPos, stickLength, false, w, 1);
                        markX = xPos;
                     } else {
                        double[] endInfo = findEnd(xPos, markX, false);
                        double[][] splitEndInfo = null;
                        if (endInfo != null) {
                           splitEndInfo = splitInterval(endInfo[0], endInfo[1], prevRowWidth);
                           switch (splitEndInfo.length) {
                              case 1:
                                 stickLength = findStickLength(splitEndInfo[0][0], splitEndInfo[0][1], w, 1);
                                 break;
                              case 2:
                                 stickLength = findStickLength(splitEndInfo[0][0], splitEndInfo[0][1], w, 1);
                                 if (stickLength == -1) {
                                    stickLength = findStickLength(splitEndInfo[1][0], splitEndInfo[1][1], w, 1);
                                 }
                                 break;
                              default:
                                 stickLength = -1;
                                 break;
                           }
                        }

                        if (splitEndInfo != null && stickLength != -1) {
                           xPos -= stickLength;
                           addRemainder(xPos, zPos, stickLength, false, w, 1);
                           markX = xPos;
                        } else {
                           if (startInfo != null && splitValues.length != 0) {
                              switch (splitValues.length) {
                                 case 1:
                                    stickLength = splitValues[0][1];
                                    break;
                                 case 2:
                                    stickLength = splitValues[1][1];
                                    break;
                                 default:
                                    break;
                              }
                           } else if (splitEndInfo != null) {
                              switch (splitEndInfo.length) {
                                 case 1:
                                    stickLength = splitEndInfo[0][1];
                                    break;
                                 case 2:
                                    stickLength = splitEndInfo[1][1];
                                    break;
                                 default:
                                    stickLength = endInfo[1];
                                    if (Log.isEnabled(8L)) Log.debug("Mindeststartlänge kann nicht eingehalten werden !!!");
                                    break;
                              }
                           } else if (startInfo != null) {
                              stickLength = startInfo[0];
                           } else {
                              Log.error("*** Es konnte kein Stab eingefügt werden!");
                           }

                           xPos -= stickLength;
                           addPartialBar(xPos, zPos, stickLength, false, w, 2);
                           markX = xPos;
                        }
                     }
                  }

                  BarRemainder result;

                  // Same right-to-left filling as the upward pass: each bar spans [xPos, xPos +
                  // lengths[0]], and the loop stops below bounds.minX minus the row length.
                  do {
                     xPos -= this.lengths[0];
                     result = addWholeBar(xPos, zPos, false, w, 4);
                     if (result.barAdded != 1) {
                        if (Log.isEnabled(8L))
                           Log.debug("    Wilder Verband: Stab eingefügt in Reihe: " + rowNumber + " (von rechts nach links)");
                     }

                     if (result.barAdded != 1 && !rightMarkSet) {
                        markX = xPos;
                        rightMarkSet = true;
                     }
                  } while (xPos >= bounds.minX - this.lengths[rowType]);
                  rightMarkSet = true;
               }
               // Reihe vom abweichenden Reihentyp
               else {
                  while ((xPos += addBarOrRemainder(xPos, zPos, false, rowType)) <= bounds.maxX) {
                     ;
                  }
               }

               // Advances the cycle before the step down, as in the other downward branch, so zPos
               // is reduced by the width of the next row.
               if (rowsPerCycle != -1) {
                  rowIndex++;
                  rowIndex %= rowsPerCycle;
                  if (rowIndex == 0) {
                     rowType = 2; // single row (NOT alternating)
                  } else {
                     // nächste Reihe normal
                     rowType = 0;
                  }
               }

               zPos -= widths[rowType];
               lowerRowBox = findRegion(zPos, zPos + widths[rowType]);

               // The next regular row starts at its strip's right edge; a row of another type
               // starts at the left edge, because addBarOrRemainder fills towards increasing x.
               if (rowType == 0) {
                  xPos = lowerRowBox != null ? lowerRowBox.maxX : bounds.maxX;
               } else {
                  xPos = lowerRowBox != null ? lowerRowBox.minX : bounds.minX;
               }


               if (progressMonitor != null) {
                  progressMonitor.advance(1);
               }
            } else {
               break;
            }
         }
      }

      if (progressMonitor != null) {
         progressMonitor.done();
      }

      // Layout wieder in die Ausgangslage zurückdrehen
      return toModel(angle);
   }

   /**
    * Quarter of the bar length, for example 1000 gives 250; it is used as offsetX for variant 0.
    */
   private double widthsOrLengthsQuarter() {
      return lengths[0] / 4.D;
   }


   /**
    * Teilt eine Strecke an der Stoßposition der Nachbarreihe in Intervalle auf.
    *
    * @param start    Anfang der Strecke
    * @param end      Ende der Strecke
    * @param rowWidth Breite der Nachbarreihe
    * @return Array von Intervallen
    */
   private double[][] splitInterval(double start, double end, double rowWidth) {
      double[][] intervals;

      // Stoßposition der Nachbarreihe im Stabraster
      double mo = rowWidth % this.lengths[0];

      if (start <= mo && mo <= end) {
         double gapStart = mo - minLength;

         // Ends in (gapStart, mo) would leave a joint closer than minLength below the neighbour
         // joint, so that zone is cut out; if start already lies in it, only the part after the
         // joint remains.
         if (start > gapStart) {
            intervals = new double[1][2];
            intervals[0][0] = mo;
            intervals[0][1] = end;
         } else {
            intervals = new double[2][2];
            intervals[0][0] = start;
            intervals[0][1] = gapStart;
            intervals[1][0] = mo;
            intervals[1][1] = end;
         }

      } else {
         // The joint lies outside the interval, so the upper end is capped at (rowWidth -
         // minLength) mod length. With the numbers above: [100, 300] becomes [100, 250], and [400,
         // 600] yields an empty array, which callers treat as no candidate.
         mo = (rowWidth - minLength) % this.lengths[0];

         mo = Math.min(end, mo);
         if (start > mo) {
            return new double[0][];
         }

         intervals = new double[1][2];
         intervals[0][0] = start;
         intervals[0][1] = mo;
      }

      return intervals;
   }


   /**
    * Suche den Startwert der Strecke, d.h. den Abstand zum nächsten Stab
    *
    * @param x        Ausgangsposition
    * @param markX    Marke der Nachbarreihe
    * @param leftMark Suche links der Marke
    * @return [distance, maxlength] oder <i>null</i>
    */
   private double[] findStart(double x, double markX, boolean leftMark) {
      // Snaps x to the grid joint of length steps that lies within one bar length of markX on the
      // requested side, then measures that joint against markX shifted by offsetX. The 1e-6 keeps
      // a gap of exactly one length from triggering another step.
      double startDistance = 0;
      double endDistance = 0;

      if (leftMark) {
         while (x > markX) {
            x -= this.lengths[0];
         }

         // Suche Abstand auf der linken Seite
         while (markX - x - 1e-6 > this.lengths[0]) {
            x += this.lengths[0];
         }
      } else {
         // Suche Abstand zum nächsten Stab auf der rechten Seite
         while (x < markX) {
            x += this.lengths[0];
         }
         while (x - markX - 1e-6 > this.lengths[0]) {
            x -= this.lengths[0];
         }
      }

      double vQuader;
      if (leftMark) {
         vQuader = markX + offsetX;
      } else {
         vQuader = markX - offsetX;
      }

      // Example with length 1000 and offsetX 250, searching right: x = 3000 and markX = 3600 snap
      // x to 4000; vQuader = 3350, so endDistance = 650.
      endDistance = Math.abs(x - vQuader);

      // Solch große Lücke kann nicht geschlossen werden
      if (endDistance > this.lengths[0]) {
         return null;
      }
      vQuader = this.lengths[0];

      startDistance = Math.abs(markX - x);

      // Abstand kleiner als der Versatz: nutzbare Länge verkürzen
      if (startDistance < offsetX) {
         vQuader -= offsetX - startDistance;
      }


      return new double[]{
            endDistance,
            vQuader
      };
   }

   /**
    * Snaps x to the same grid joint as findStart, then requires the joint to lie beyond markX
    * shifted by offsetX. It returns [minimum length, gap] as an interval for splitInterval, or
    * null when the joint is on the wrong side or the gap is below minLength.
    */
   private double[] findEnd(double x, double markX, boolean leftMark) {
      // Suche nach einem Ende einer Reihe

      double startDistance = 0;
      double endDistance = 0;

      if (leftMark) {
         while (x > markX) {
            x -= this.lengths[0];
         }

         while (markX - x - 1e-6 > this.lengths[0]) {
            x += this.lengths[0];
         }
      } else {
         while (x < markX) {
            x += this.lengths[0];
         }

         while (x - markX - 1e-6 > this.lengths[0]) {
            x -= this.lengths[0];
         }
      }

      double vQuader;
      if (leftMark) {
         vQuader = markX - offsetX;
      } else {
         vQuader = markX + offsetX;
      }
      if (leftMark && x > vQuader) {
         return null;
      }

      if (!leftMark && x < vQuader) {
         return null;
      }

      // Example with length 1000, offsetX 250, minLength 100, searching right: x = 4000 and markX
      // = 3500 give vQuader = 3750 and a gap of 250. With markX = 3900, x snaps to 4000 and
      // returns null because x < 4150.
      endDistance = Math.abs(x - vQuader);

      // Lücke am Ende ist zu klein
      if (endDistance < minLength) {
         return null;
      }

      vQuader = minLength;

      // Example continued: x = 4000 and markX = 3100 give startDistance = 1000 - 800 = 200 < 250,
      // so the minimum grows from 100 to 150 and the result is [150, 650].
      if (leftMark) {
         startDistance = this.lengths[0] - (markX - (x + minLength));
      } else {
         startDistance = this.lengths[0] - (x - minLength - markX);
      }

      // Abstand kleiner als der Versatz: Mindestlänge vergrößern
      if (startDistance < offsetX) {
         vQuader += offsetX - startDistance;
      }

      return new double[]{
            vQuader,
            endDistance
      };
   }

   /**
    * Asks the pool for a remainder of this direction and type that fits between the two bounds. -1
    * is the "nothing found" value every caller tests for.
    */
   private double findStickLength(double leftMark, double rightMark, int w, int type) {
      // Suche nach dem Restkörper des Typs
      BarRemainder br = remainders.takeReminder(w, leftMark, rightMark, false, type);

      if (br == null) {
         return -1;
      }

      return br.usableRemainder;
   }

   private boolean addRemainder(double xPos, double zPos, double stickLength, boolean checkLimits, int direction, int mode) {
      BarRemainder br;

      if (Log.isEnabled(8L)) Log.log(8L, "\n************ add Remainder at (xPos, zPos): " + (float) xPos + ", " + (float) zPos);

      // Requests a remainder of exactly stickLength (both bounds equal) with the flag set to true,
      // then places it as a bar at xPos.
      if ((br = remainders.takeReminder(direction, stickLength, stickLength, true, mode)) != null) {
         BarRemainder result = placeBar(xPos, zPos, stickLength, checkLimits, -1, direction, 5, 2);

         // barAdded == 1 means placement failed. The piece has already been taken from the pool,
         // so it is put back to keep the pool consistent, and the method returns false.
         if (result.barAdded == 1) {
            if (Log.isEnabled(8L)) Log.log(8L, "Reststück konnte nicht eingefügt werden");

            // Restkörper wieder zurücklegen
            remainders.addReminder(br);

            return false;
         }
      } else {
         return false;
      }
      return true;
   }

   private boolean addPartialBar(double xPos, double zPos, double stickLength, boolean checkLimits, int direction, int mode) {
      BarRemainder result;

      if (Log.isEnabled(8L)) {
         Log.log(8L, "\n************ add Part of new bar at (xPos, zPos): " + (float) xPos + ", " + (float) zPos);
      }

      // Unlike addRemainder, no pool piece is needed: a fresh bar is started and only stickLength
      // of it is placed.
      result = placeBar(xPos, zPos, stickLength, checkLimits, -1, direction, 5, 1);
      if (result.barAdded != 1) {
         // Neuer Stab wurde angebrochen, der Rest wird als Restkörper abgelegt
         barCounts[direction]++;
         // Counts the new bar for this direction and keeps the leftover. Example: length 1000,
         // stickLength 300 and widths[0] = 100 give a leftover of 700 and the value 70000 passed
         // as usableRemainder. A stickLength equal to or above the bar length stores nothing.
         double maxX = this.lengths[0] - stickLength;

         if (maxX > 0) {
            double usableRemainder = maxX * widths[0];
            BarRemainder br = new BarRemainder(2, usableRemainder, maxX, -1, direction, mode);

            remainders.addReminder(br);
         }
      }

      if (result.barAdded == 1) {
         return false;
      }
      return true;
   }

   /**
    * Ermittelt das Rechteck für den angegebenen y-Bereich.
    *
    * @return die BoundingBox oder <i>null</i>
    */
   private BoundingBox findRegion(double from, double to) {
      // The strip extends one unit past bounds on each side, so the cut is limited only by the
      // region's own outline in x.
      double startX = bounds.minX - 1.D;
      double endX = bounds.maxX + 1.D;

      double[][] frame = {
            {startX, from},
            {startX, to},
            {endX, to},
            {endX, from}
      };

      // PolygonRegion berechnen (Quader schneiden)
      PolygonRegion quadRegion = PolygonRegion.fromPolygon(frame);
      // Intersects the region with the strip; a null result means no area lies in this y range,
      // and callers then use the overall bounds.
      quadRegion = PolygonRegion.combine(region, quadRegion, 1);

      // Keine Fläche übrig und wir sind fertig
      if (quadRegion == null) {
         return null;
      }

      // Durchlauf über den Ring zur Bestimmung des Rechtecks
      BoundingBox result = BoundingBox.fromNodes(quadRegion);

      // The combined region can be a ring of several polygons linked by next; the box is widened
      // over each one until the walk returns to the first.
      PolygonRegion p = quadRegion.next;
      BoundingBox b;

      while (p != quadRegion) {
         b = BoundingBox.fromNodes(p);
         if (b.minX < result.minX)
            result.minX = b.minX;
         if (b.maxX > result.maxX)
            result.maxX = b.maxX;

         if (b.minY < result.minY)
            result.minY = b.minY;
         if (b.maxY > result.maxY)
            result.maxY = b.maxY;
         p = p.next;
      }

      return result;
   }
}
