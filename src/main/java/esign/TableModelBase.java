package esign;
public class TableModelBase {}
