/*
 * Keeps a set of figures on the "Handle Layer" in step with the component's lifecycle. Attaching
 * builds them through buildLayers and adds each one to that layer; disposing removes them and
 * clears the list. The same list is also offered as a ListProvider adapter that maps each entry to
 * its child figure.
 */
package esign;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility base class for layercontainers.
 * <p>
 * Makes sure that the children layers automatically get removed when the layer container itself gets
 * removed.
 */
public abstract class LayerList extends LayeredComponent implements Adaptable
{
 /**
  * Null while detached. Entries are cast to Figure for adding and removing, and to
  * AbstractEditPart for the adapter.
  */
 public List layers;

 @Override
 public final void onAttach()
 {
  attachLayers();
 }

 @Override
 public final void onDispose()
 {
  detachLayers();
 }

 /**
  * Must return a non-null list, since attachLayers iterates it directly.
  */
 public abstract List buildLayers();

 @Override
 public final Object getAdapter( Class adapter )
 {
  if( adapter == ListProvider.class )
  {
   return new ListProvider()
   {
    @Override
    public final List getItems()
    {
     List result = new ArrayList();
     if( layers != null )
     {
      for( int i = 0; i < layers.size(); i++ )
      {
       Position pc = ((AbstractEditPart)layers.get( i )).newChildFigure();
       if( pc != null )
       {
        result.add( pc );
       }
      }
     }
     return result;
    }
   };
  }
  // Any other adapter type yields null.
  return null;
 }

 public final void detachLayers()
 {
  if( layers == null )
  {  //ignore
   return;
  }
  
  Figure handleLayer = getLayer( "Handle Layer" );
  for( int i = 0; i < layers.size(); i++ )
  {
   handleLayer.removeChild( (Figure)layers.get( i ) );
  }
  // Clearing the list makes a second call return early instead of removing the figures twice.
  layers = null;
 }

 public final void attachLayers()
 {
  // Removing first lets a repeated attach replace the figures rather than add duplicates.
  detachLayers();
  
  Figure handleLayer = getLayer( "Handle Layer" );
  layers = buildLayers();
  for( int i = 0; i < layers.size(); i++ )
  {
   handleLayer.addChild( (Figure)layers.get( i ) );
  }
 }

}
