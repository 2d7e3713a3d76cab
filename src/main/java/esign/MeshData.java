/*
 * Builds a polygon mesh from flat arrays: coordinates are grouped into xyz triples, a -1-separated
 * index list is split into faces, and each face holds the shared vertex arrays it references. One
 * NodeVisitor is created per face and its normals are collected, so faceVertices, patches and
 * normals share face indices. The second constructor rebuilds faceVertices and normals from
 * ready-made visitors instead.
 */
package esign;

public final class MeshData {

  public float[][]      vertices ;
  public float[][][]    faceVertices ;
  public int[][]        faceIndices ;
  public float[][]      normals ;
  public NodeVisitor[]         patches ;

  public MeshData(int [] faces,
                  float[] uvw,
                  float  t,
                  LightSource2[] lights,
                  NodeVisitor stateHandler) {

    vertices     = toTriples(uvw) ;
    faceIndices  = splitFaces(faces) ;
    // Must follow both assignments above, because it reads vertices and faceIndices.
    buildFaceVertices() ;
    patches      = new NodeVisitor[faceVertices.length] ;
    normals      = new float[faceVertices.length][] ;

    for (int i=0 ; i<faceVertices.length ; i++) {
      patches  [i] = new NodeVisitor(faceVertices[i], i, stateHandler, lights, t) ;
      normals  [i] = patches[i].normals ;
    }
  }

  public MeshData(NodeVisitor[] pathces, float[][] vertices) {
    this.vertices  = vertices ;
    this.patches   = pathces ;
    faceVertices   = new float[patches.length][][] ;
    normals        = new float[faceVertices.length][] ;

    for (int i=0 ; i<faceVertices.length ; i++) {
      faceVertices[i] = patches[i].vertices ;
      normals  [i] = patches[i].normals ;
    }
  }

  /**
   * Splits a flat index list, where -1 separates faces, into one array per face.
   */
  private static int[][] splitFaces(int[] faces) {

    int prev    = 0 ;
    int len     = faces.length ;
    int nfaces  = 0 ;

    for (int i=0 ; i<len ; i++ ) {
      // A face ends at each -1 and at the last element, so [0,1,2,-1,3,4,5] gives two faces; a
      // trailing -1 matches both tests but counts once.
      if (faces[i] == -1 || i == len-1) nfaces++ ;
    }

    int j           = 0 ;
    int[][] result  = new int[nfaces][] ;

    for (int i=0 ; i<len ; i++) {
      if (faces[i] == -1 || i == len-1) {
        // A -1 separator is left out of the size, while a final index with no separator is kept:
        // the example gives sizes 3 (3-0) and 3 (6-4+1).
        result[j] = new int[faces[i] == -1 ? i-prev : i-prev+1] ;
        prev = i+1 ;
        j++ ;
      }
    }

    j     = 0 ;
    prev  = 0 ;

    for (int i=0 ; i<len ; i++) {
      if (faces[i] == -1) {
        prev = i+1 ;
        j++ ;
      }
      else {
        // prev marks the element just after the last separator, so i-prev is the position within
        // the current face.
        result[j][i-prev] = faces[i] ;
      }
    }

    return result ;
  }

  private static float[][] toTriples(float[] array) {

    int len         = array.length ;
    float[][] data  = new float[len/3][] ;

    for (int i=0 ; i<data.length ; i++) {
      int index = 3 *i ;
      data[i]   = new float[] { array[index], array[index+1], array[index+2] } ;
    }

    return data ;
  }

  private void buildFaceVertices() {
    int len                 = faceIndices.length ;
    faceVertices            = new float[len][][] ;

    for (int i=0 ; i<len ; i++) {
      int len2              = faceIndices[i].length ;
      faceVertices[i]       = new float[len2][] ;

      for (int j=0 ; j<len2 ; j++) {
        faceVertices[i][j]  = vertices[faceIndices[i][j]] ;
      }
    }
  }
}
