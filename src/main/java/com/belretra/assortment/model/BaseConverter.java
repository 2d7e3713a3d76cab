package com.belretra.assortment.model;

import com.belretra.util.MessageResources;
import com.belretra.xml.MappingConverter;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.UnmarshallingContext;

import esign.AssortmentSource;

import java.util.EmptyStackException;
import java.util.Stack;

public abstract class BaseConverter extends MappingConverter implements Converter {
	public AssortmentSource source;
	public MessageResources messages;

	public BaseConverter(AssortmentSource source, MessageResources messages) {
		super();
		this.source = source;
		this.messages = messages;
	}

	/**
	 * Push an object onto a stack stored in the {@code UnmarshallingContext}.
	 */
	public static Object pushStack(UnmarshallingContext context, Object object) {
		Stack stack;
		if ((stack = (Stack) context.get("Stack")) == null) {
			stack = new Stack();
			context.put("Stack", stack);
		}
		return stack.push(object);
	}

	/**
	 * Pop the top object from a stack stored in the {@code UnmarshallingContext}.
	 *
	 * @exception EmptyStackException
	 */
	public static Object popStack(UnmarshallingContext context) {
		Stack stack;
		if ((stack = (Stack) context.get("Stack")) == null)throw new EmptyStackException();
		return stack.pop();
	}

	public static Object peekStack(UnmarshallingContext context) {
		Stack stack;
		if ((stack = (Stack) context.get("Stack")) == null)throw new EmptyStackException();
		return stack.peek();
	}

	/**
	 * Return the stack stored in the {@code UnmarshallingContext} or {@code null}.
	 */
	public static Stack getStack(UnmarshallingContext context) {
		Stack stack;
		stack = (Stack) context.get("Stack");
		return stack;
	}
}
