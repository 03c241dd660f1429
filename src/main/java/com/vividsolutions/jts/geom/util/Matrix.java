/*
 * Solves a square linear system by Gaussian elimination with partial pivoting, then back
 * substitution; solve overwrites both a and b.
 */
package com.vividsolutions.jts.geom.util;

public class Matrix
{
	public static double[] solve(double[][] a,double[] b)
	{
		double[] x,row;
		int i,j,k,m,n;
		double f,fm;
		n=b.length; x=new double[n];
		if(a.length != n)
			throw new IllegalArgumentException(
				"Matrix A is incorrectly sized");
		if(a[0].length != n)
			throw new IllegalArgumentException(
				"Matrix A is incorrectly sized");

		for(k=0;k<n;k++)
		{
			// pivot for column
			m=k;
			for(i=k+1;i<n;i++)
				if (Math.abs(a[i][k]) > Math.abs(a[m][k]))
					m=i;
			// singular?
			if (a[m][k]== 0.) return null;
			swapRows(a,k,m); swapRows(b,k,m);
			// for all rows below pivot
			for(i=k+1;i<n;i++)
			{
				f=a[i][k]/a[k][k];
				for(j=k;j<n;j++) a[i][j] -= f*a[k][j];
				b[i] -= f*b[k];
			}
		}
		// Example: a=[[2,1],[1,3]], b=[3,5] reduces row 1 to [0,2.5] with b1=3.5, giving x1=1.4
		// and x0=(3-1.4)/2=0.8.
		for(i=n-1;i>=0;i--)
		{
			row=a[i]; fm=0.0;
			for(j=i+1;j<n;j++) fm += row[j]*x[j];
			x[i]=(b[i]-fm)/row[i];
		}
		return x;
	}
	public static void swapRows(double[][] m,int k,int l)
	{
		double p;
		if (k==l) return;
		// The row width is taken from m[0], so all rows must share that length.
		for(int i=0;i<m[0].length;i++)
		{ p=m[k][i]; m[k][i]=m[l][i]; m[l][i]=p; }
	}
	public static void swapRows(double[] v,int i,int j)
	{
		double t;
		if (i==j) return;
		t=v[i]; v[i]=v[j]; v[j]=t;
	}
}
