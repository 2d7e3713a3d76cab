/*
 * Saves and restores, as XML through XStream, which texture each pattern region uses, for the list
 * of ParquetModel objects in regions. The object registers itself as the converter for its own
 * class, so marshal and unmarshal handle the whole document. For each model, marshal writes a
 * region node holding the distinct texture names and a space-separated list of indices into them.
 * Unmarshal walks the region nodes in order, pairs the n-th node with the n-th model and passes
 * names and indices to applyTextureIndices. Matching is by position only, so the list must hold
 * the same models in the same order as when it was saved.
 */
package esign;

import com.belretra.xml.MappingConverter;
import com.belretra.xml.SafeCollectionConverter;
import com.belretra.xml.XMLUtilities;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ElementOrderConverter extends MappingConverter {

    private static Logger log = Logger
            .getLogger("com.belretra.parquet.xml.ElementOrderConverter");

    /**
     * Entries are matched to XML region nodes by position and must be ParquetModel instances,
     * because marshal and unmarshal cast each one.
     */
    public List regions;

    public ElementOrderConverter(final List regions) {
        this.regions = regions;
    }

    /**
     * Builds a fresh XStream from the shared helper and configures it for this converter; load and
     * save each create one per call.
     */
    public final XStream createXStream() {
        final XStream xstream = XMLUtilities.createXStream();
        setupXStream(xstream);
        return xstream;
    }

    public final void setupXStream(final XStream xstream) {
        // Registers the collection converter so the textures list can be written and read through
        // convertAnother.
        SafeCollectionConverter.register(xstream);
        // The root XML element is named scene-installation and maps to this class, which
        // canConvert accepts.
        xstream.alias("scene-installation", ElementOrderConverter.class);
        xstream.registerConverter(this);
    }

    /**
     * Reads the file into this object; an IOException is logged at SEVERE level and is not
     * rethrown.
     */
    public final void load(final File file) {
        try {
            readFile(createXStream(), file);
        } catch (final IOException e) {
            log.log(Level.SEVERE, "error loading element order", e);
        }
    }

    public final void readFile(final XStream xstream, final File file)
            throws FileNotFoundException, IOException {
        final FileInputStream input = new FileInputStream(file);
        // The file is decoded as UTF-8, the same encoding writeFile uses.
        final Reader reader = new BufferedReader(new InputStreamReader(input,
                "UTF-8"));
        readFrom(xstream, reader);
        reader.close();
    }

    public final void readFrom(final XStream xstream, final Reader reader) {
        // Passing this as the root makes XStream fill this instance, which unmarshal then receives
        // as context.currentObject().
        xstream.fromXML(reader, this);
    }

    public final void save(final File file) {
        try {
            writeFile(createXStream(), file);
        } catch (final IOException e) {
            log.log(Level.SEVERE, "error saving element order", e);
        }
    }

    public final void writeFile(final XStream xstream, final File file)
            throws IOException {
        final BufferedOutputStream output = new BufferedOutputStream(
                new FileOutputStream(file));
        // Encoded as UTF-8 so that readFile decodes it correctly.
        final Writer writer = new BufferedWriter(new OutputStreamWriter(output,
                "UTF-8"));
        writeTo(xstream, writer);
        writer.close();
    }

    public final void writeTo(final XStream xstream, final Writer writer)
            throws IOException {
        // XMLUtilities supplies the hierarchical writer, and marshal below produces everything
        // under the root.
        xstream.marshal(this, XMLUtilities.createWriter(writer));
    }

    /**
     * @see Converter#canConvert(Class)
     */
    public boolean canConvert(final Class type) {
        // Only an exact class match is accepted; subclasses are not handled by this converter.
        return type.equals(ElementOrderConverter.class);
    }

    /**
     * @see Converter#marshal(Object, HierarchicalStreamWriter, MarshallingContext)
     */
    public void marshal(final Object o, final HierarchicalStreamWriter writer,
            final MarshallingContext context) {
        final ElementOrderConverter converter = (ElementOrderConverter) o;

        writer.startNode("regions");
        // One region node is written per model, even when the model has no pattern regions, so the
        // node count equals regions.size() and positions stay aligned on load.
        for (int i = 0; i < converter.regions.size(); i++) {
            final ParquetModel model = (ParquetModel) converter.regions.get(i);
            writer.startNode("region");
            // A model with null pattern regions gets an empty region node, which unmarshal later
            // leaves without changes.
            final List bars = model.getPatternRegions();
            if (bars != null) {
                final ArrayList textureNames = new ArrayList();
                final HashMap ids = new HashMap(); // texture name -> Integer id
                final StringBuffer indices = new StringBuffer();
                for (int j = 0; j < bars.size(); j++) {
                    final PatternRegion bar = (PatternRegion) bars.get(j);
                    final String textureName = bar.textureName;
                    int index;
                    // Each new texture name gets the next id in first-seen order, so textures A,
                    // B, A produce the names [A, B] and the indices "0 1 0".
                    if (!ids.containsKey(textureName)) {
                        ids.put(textureName, new Integer(ids.size()));
                        textureNames.add(textureName);
                        // ids.size() already counts the new entry, so subtracting 1 gives its id.
                        index = ids.size() - 1;
                    } else {
                        index = ((Integer) ids.get(textureName)).intValue();
                    }

                    // Indices are separated by single spaces, with no leading or trailing space.
                    if (j > 0) {
                        indices.append(" ");
                    }
                    indices.append(index);
                }

                final StringBuffer namesBuf = new StringBuffer();
                for (int j = 0; j < textureNames.size(); j++) {
                    if (j > 0) {
                        namesBuf.append(", ");
                    }
                    namesBuf.append((String) textureNames.get(j));
                }
                writer.startNode("textures");
                // The distinct names are written as a collection through XStream's converter
                // chain.
                context.convertAnother(textureNames);
                writer.endNode(); // textures
                writer.startNode("texture-indices");
                writer.setValue(indices.toString());
                writer.endNode(); // texture-indices
            }
            writer.endNode(); // region
        }
        writer.endNode(); // regions
    }

    /**
     * @see Converter#unmarshal(HierarchicalStreamReader, UnmarshallingContext)
     */
    public Object unmarshal(final HierarchicalStreamReader reader,
            final UnmarshallingContext context) {
        // This is the instance passed to fromXML, and its regions list receives the loaded texture
        // names.
        final ElementOrderConverter converter = (ElementOrderConverter) context
                .currentObject();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            final String nodeName = reader.getNodeName();

            // Child nodes other than regions are stepped over.
            if (nodeName.equals("regions")) {
                int regionIndex = 0;
                while (reader.hasMoreChildren()) { // region
                    reader.moveDown();
                    if ("region".equals(reader.getNodeName())) {
                        // Region nodes beyond the number of models are skipped, and the counter
                        // advances only on region nodes, not on other tags.
                        if (regionIndex < converter.regions.size()) {
                            final ParquetModel model = (ParquetModel) converter.regions
                                    .get(regionIndex);
                            regionIndex++;

                            // Both stay null when their tag is absent, and applyTextureIndices
                            // then leaves the model unchanged.
                            List textureNames = null;
                            String textureIndices = null;
                            while (reader.hasMoreChildren()) {
                                reader.moveDown();
                                final String tag = reader.getNodeName();

                                if ("textures".equals(tag)) {
                                    // Reads the textures node back as a List of names.
                                    textureNames = (List) context
                                            .convertAnother(converter,
                                                    List.class);
                                } else if ("texture-indices".equals(tag)) {
                                    textureIndices = reader.getValue();
                                }
                                reader.moveUp();
                            }
                            applyTextureIndices(model, textureNames,
                                    textureIndices);
                        }
                    }
                    // Each moveDown is paired with a moveUp, so the reader returns to the parent
                    // level before it reads the next sibling.
                    reader.moveUp();
                }
            }
            reader.moveUp();
        }
        return converter;
    }

    /**
     * Assigns textureNames[index] to each pattern region of the model in order, taking each index
     * from the string. It returns false and changes nothing when the model has no pattern regions,
     * when names or indices are null or empty, or when the number of indices differs from the
     * number of pattern regions; otherwise it returns true.
     */
    public static boolean applyTextureIndices(final ParquetModel model,
            final List textureNames, final String textureIndices) {
        final List bars = model.getPatternRegions();
        if (bars == null) {
            return false;
        }

        if (textureNames == null || textureIndices == null
                || textureIndices.length() == 0) {
            return false;
        }

        // parse texture indices
        final ArrayList indices = new ArrayList();
        // Splits on spaces and commas, so "0 1 0" and "0,1,0" both give three tokens, and empty
        // tokens are dropped.
        for (final StringTokenizer tok = new StringTokenizer(textureIndices,
                " ,", false); tok.hasMoreTokens();) {
            indices.add(tok.nextToken());
        }

        // number of bars and indices must match
        if (bars.size() != indices.size()) {
            return false;
        }

        for (int k = 0; k < bars.size(); k++) {
            try {
                // A token that is not an integer leaves that pattern region's texture unchanged,
                // and the remaining tokens are still applied.
                final int index = Integer.parseInt((String) indices.get(k));
                ((PatternRegion) bars.get(k)).textureName = (String) textureNames
                        .get(index);
            } catch (final NumberFormatException e) {
                // ignore
            }
        }
        return true;
    }
}
