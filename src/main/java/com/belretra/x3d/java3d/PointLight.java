/*
 * Point light whose location, radius and attenuation live in the wrapped VRML node's fields when a
 * node is present, and otherwise in local fields with defaults. Color, intensity and direction are
 * always held locally, even when a node exists. Falloff, grid and sample work is handed to
 * NodeVisitor methods, passing this light.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.SFFloat;
import com.sun.j3d.loaders.vrml97.impl.SFVec3f;

import esign.Matrix4;
import esign.NodeVisitor;
import esign.PointLightNode;
import esign.Vector3f2;

public class PointLight extends Light implements PointLightNode {

	/**
	 * These defaults are read only while node is null; once a node exists, the getters read its
	 * fields instead.
	 */
	private Vector3f2 location = new Vector3f2();
	private Vector3f2 attenuation = new Vector3f2(0f,0f,1f);
	private float radius = 100f;
	private Vector3f2 color = new Vector3f2();	
	private Vector3f2 direction = new Vector3f2(0f,0f,1f);
	private float intensity = 100f;
	
	@Override
	public final Vector3f2 getLocation() {
		if (node == null) {
			// Returns the stored reference itself, whereas with a node each call builds a new
			// Vector3f2 from the field's value.
			return location;
		}
		SFVec3f sfv3 = (SFVec3f) node.b("location");
		return new Vector3f2(sfv3.value);
	}
	
	@Override
	public final float getRadius() {
		if (node == null) {
			return radius;
		}

		return ((SFFloat) node.b("radius")).value;
	}
	
	@Override
	public final Vector3f2 getAttenuation() {
		if (node == null) {
			return attenuation;
		}

		SFVec3f sfv3 = (SFVec3f) node.b("attenuation");
		return new Vector3f2(sfv3.value);
	}

	@Override
	public final void setLocation(Vector3f2 v) {
		if (node == null) {
			this.location = v;
		} else {
			SFVec3f sfv3 = (SFVec3f) node.b("location");
			// Writes the value into the VRML field rather than into the local location.
			sfv3.setValue(v.toFloatArray());
		}
	}

	@Override
	public final void setRadius(float r) {
		if (node == null) {
			radius = r;
		} else {
			((SFFloat) node.b("radius")).setValue(r);
		}
	}
	
	@Override
	public final void setAttenuation(Vector3f2 a) {
		if (node == null) {
			attenuation = a;
		} else {
			SFVec3f sfv3 = (SFVec3f) node.b("attenuation");
			sfv3.setValue(a.toFloatArray());
		}
	}

	@Override
	public final void setColor(Vector3f2 c) {
		color = c;
	}
	@Override
	public final Vector3f2 getColor2() {
			return color;
	}
	
	@Override
	public final void setIntensity2(float i) {
		intensity = i;
	}
	@Override
	public final float getIntensity() {
			return intensity;
	}
	
	@Override
	public final void setDirection(Vector3f2 d) {
		direction = d;
	}
	@Override
	public final Vector3f2 getDirection() {
			return direction;
	}
	

	@Override
	public final void applyFalloff(Matrix4 matrix, float fo) {
		NodeVisitor.applyFalloff(matrix, this, fo);
	}

	@Override
	public final int[][] computeGrid(NodeVisitor rv, NodeVisitor ret) {
		// With no visitor there is no grid, and the result is null.
		if (ret == null) {
			return (int[][]) null;
		}
		return ret.computeGrid(rv, this);
	}

	@Override
	public final void setSample(NodeVisitor ret, int i) {
		// A null visitor makes this a no-op.
		if (ret != null) {
			ret.setSample(this, i);
		}
	}
	
}
